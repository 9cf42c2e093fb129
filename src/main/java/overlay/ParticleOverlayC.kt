/*
 * Particle overlay that uses the ten C particle images and keeps both the default radius of 0.04
 * of the grid and the default limit of 50 particles.
 */
package overlay

import ly.img.android.pesdk.backend.decoder.ImageSource
import res.Drawables

class ParticleOverlayC() : ParticleOverlay(listOf(ImageSource.create(Drawables.particleC1),
    ImageSource.create(Drawables.particleC2),
    ImageSource.create(Drawables.particleC3),
    ImageSource.create(Drawables.particleC4),
    ImageSource.create(Drawables.particleC5),
    ImageSource.create(Drawables.particleC6),
    ImageSource.create(Drawables.particleC7),
    ImageSource.create(Drawables.particleC8),
    ImageSource.create(Drawables.particleC9),
    ImageSource.create(Drawables.particleC10)))
