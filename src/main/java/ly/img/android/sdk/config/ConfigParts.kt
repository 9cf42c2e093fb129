/*
 * Each class here is empty, with no properties or methods, so it can carry a type name but no
 * values.
 */
package ly.img.android.sdk.config

/*
 * Parts of the configuration schema that ConfigLoader knows by type but that no setting reads:
 * their keys are logged as unsupported when a map names them.
 */
class CropRatio
class DuoToneFilter
class ExistingFilterCategory
class ExistingStickerCategory
class Filter
class FilterCategory
class Font
class Frame
class NamedItem
class Overlay
class Position
class Rotation
class Snapping
class Sticker
class Theme
class Transform
class TrimClass
class UniqueItem
