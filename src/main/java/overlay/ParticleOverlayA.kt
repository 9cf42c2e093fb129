/*
 * Particle overlay that uses the ten A particle images with a larger radius of 0.06 of the grid
 * and keeps the default limit of 50 particles.
 */
package overlay

import ly.img.android.pesdk.backend.decoder.ImageSource
import res.Drawables

class ParticleOverlayA() : ParticleOverlay(listOf(ImageSource.create(Drawables.particleA1),
    ImageSource.create(Drawables.particleA2),
    ImageSource.create(Drawables.particleA3),
    ImageSource.create(Drawables.particleA4),
    ImageSource.create(Drawables.particleA5),
    ImageSource.create(Drawables.particleA6),
    ImageSource.create(Drawables.particleA7),
    ImageSource.create(Drawables.particleA8),
    ImageSource.create(Drawables.particleA9),
    ImageSource.create(Drawables.particleA10)), 0.06f)
