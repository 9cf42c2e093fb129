/*
 * Particle overlay that uses the ten B particle images with a larger radius of 0.06 of the grid
 * and keeps the default limit of 50 particles.
 */
package overlay

import ly.img.android.pesdk.backend.decoder.ImageSource
import res.Drawables

class ParticleOverlayB() : ParticleOverlay(listOf(ImageSource.create(Drawables.particleB1),
    ImageSource.create(Drawables.particleB2),
    ImageSource.create(Drawables.particleB3),
    ImageSource.create(Drawables.particleB4),
    ImageSource.create(Drawables.particleB5),
    ImageSource.create(Drawables.particleB6),
    ImageSource.create(Drawables.particleB7),
    ImageSource.create(Drawables.particleB8),
    ImageSource.create(Drawables.particleB9),
    ImageSource.create(Drawables.particleB10)), 0.06f)
