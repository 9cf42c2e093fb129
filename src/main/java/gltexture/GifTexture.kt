/*
 * Decodes a GIF from a stream with GifTexImage2D and uploads its current frame into a
 * GL_TEXTURE_2D texture. loadGif swaps in a new decoder under the write lock and records when each
 * frame starts. seekTo maps a time in milliseconds onto those start times to pick a frame.
 * loadTexture uploads that frame, and onRelease recycles the decoder. The decoder, the total
 * duration and the frame map are shared state, guarded by one fair read-write lock.
 */
package gltexture

import android.opengl.GLES20
import android.util.Log
import java.io.InputStream
import java.util.TreeMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import ly.img.android.opengl.canvas.GlContextHandle
import ly.img.android.pesdk.utils.ThreadUtils
import pl.droidsonroids.gif.GifOptions
import pl.droidsonroids.gif.GifTexImage2D
import pl.droidsonroids.gif.InputSource
import ly.img.android.pesdk.utils.MathUtils

open class GifTexture : GLTexture(GLES20.GL_TEXTURE_2D), TextureLoader {

    /**
     * Fair mode grants the lock to waiting threads roughly in arrival order.
     */
    private val rwLock = ReentrantReadWriteLock(true)

    protected var gifDrawable : GifTexImage2D? = null
    protected var elapsedTime = 0L
    /**
     * Maps each frame's cumulative start time in ms to its index, e.g. durations 100, 100, 50 give
     * {0:0, 100:1, 200:2} and elapsedTime 250.
     */
    protected val frameStartTimes = TreeMap<Long, Int>()

    override var imageWidth: Int = 1

    override var imageHeight: Int = 1

    fun loadGif(stream: InputStream) {

        val readLock = rwLock.readLock()

        // A read lock held by this thread has to be released before the write lock can be taken.
        val readHoldCount = if (rwLock.writeHoldCount == 0) rwLock.readHoldCount else 0;

        // Each reentrant read hold is dropped here and the same count is taken back in finally
        // before the write lock is released, which is a downgrade the lock allows.
        for (i in 0 until readHoldCount) {
            readLock.unlock();
        }

        val writeLock = rwLock.writeLock()
        writeLock.lock()
        try {
            val last = gifDrawable
            gifDrawable = InputSource.InputStreamSource(stream).let {
                return@let GifTexImage2D(it, GifOptions().apply {
                    setInIsOpaque(false)
                    setInSampleSize(1)
                })
            }.apply {
                // With a near-zero speed the decoder's own clock barely moves, so frames change
                // through seekTo.
                setSpeed(0.00001f)
                elapsedTime = 0
                frameStartTimes.clear()
                val numberOfFrames = getNumberOfFrames()
                if (numberOfFrames > 0) {
                    for (i in 0 until numberOfFrames) {
                        frameStartTimes[elapsedTime] = i
                        elapsedTime += getFrameDuration(i)
                    }
                }

                imageWidth = getWidth()
                imageHeight = getHeight()
            }
            // The old decoder is recycled only after the new one is built, so a failing stream
            // leaves the previous GIF in place.
            last?.recycle()
        } finally {
            for (i in 0 until readHoldCount) {
                readLock.lock();
            }
            writeLock.unlock()
        }

        seekTo(0)
    }

    fun seekTo(milliseconds: Long, noZero: Boolean = true) {
        val readLock = rwLock.readLock()

        readLock.lock();
        try {
            // The time wraps around the total duration, e.g. 600 % 250 = 100, floorKey gives 100
            // and so frame 1; with zero duration it stays 0.
            val duration = if (elapsedTime > 0) milliseconds % elapsedTime else 0L
            frameStartTimes.floorKey(duration)?.let {
                frameStartTimes[it]
            }?.let {
                // When noZero is set, frame 0 is replaced by the value MathUtils.limit returns for
                // 1 and the last index.
                val index = if (noZero && it == 0) {
                    MathUtils.limit(1, frameStartTimes.size - 1)
                } else {
                    it
                }

                try {

                    gifDrawable?.let {
                        // Seeking only on a change avoids decoding the same frame again.
                        if (it.getCurrentFrameIndex() != index) {
                            it.seekToFrame(index)
                        }
                    }

                } catch (e: Exception) {
                    // Seek errors are printed and swallowed, so the current frame stays and the
                    // read lock is still released.
                    e.printStackTrace()
                }
            }
        } finally {
            readLock.unlock()
        }
    }

    override fun setTextureUnit(textureUnit: Int) {
        // This is not needed here it's already bound before by loadTexture
    }

    override fun loadTexture(): Boolean {
        val readLock = rwLock.readLock()

        readLock.lock();
        try {
            val gifDrawable = gifDrawable ?: return false

            // Generate texture handle if necessary
            this.createHandleIfNeeded()

            val textureId = this.getTextureHandle()
            if (textureId != -1) {

                var openGLSuccess = false

                // At most 5 rounds of 10 uploads each, with a 1 ms sleep between rounds.
                var repeat = 5
                while (repeat-- > 0) {
                    var sleep = 10
                    while (sleep-- > 0) {
                        // Bind the texture
                        GLES20.glBindTexture(getTextureTarget(), getTextureHandle())
                        gifDrawable.glTexImage2D(getTextureTarget(), 0)

                        if (GlContextHandle.hasGlError()) {
                            // After a GL error the current GL thread restores its own surface
                            // before the next attempt.
                            ThreadUtils.currentGlThread()?.restoreOwnSurface()
                        } else {
                            openGLSuccess = true
                            break
                        }
                    }

                    if (openGLSuccess) {
                        break
                    }

                    Thread.sleep(1)
                }

                if (openGLSuccess) {
                    this.onTextureUploaded()

                    return true
                }
            } else {
                Log.e("Texture", "Error loading texture.")
            }
        } finally {
            readLock.unlock()
        }
        return false
    }

    override fun setSize(width: Int, height: Int) {
        super.setSize(width, height)
    }

    override fun isReusable(): Boolean {
        return false
    }

    override fun onRelease() {
        super.onRelease()

        val readLock = rwLock.readLock()

        readLock.lock()
        try {
            // Recycling happens under the read lock, so it cannot overlap loadGif's swap.
            gifDrawable?.recycle()
        } finally {
            readLock.unlock()
        }
    }
}
