/*
 * Builds configuration objects from nested string-keyed maps by reflection. readFrom takes the
 * ObjectReader registered for Configuration. That reader creates an instance and routes each map
 * entry to a setter, a parseRaw method or a public field. convertValue recurses into nested maps,
 * lists, enums and numbers using the shared readers cache. Each reader keeps a location string
 * that its setter lambdas update before converting, so error messages name the property being
 * read. parseUri separately turns a string into a Uri, preferring app resources for strings
 * without a scheme.
 */
package ly.img.android.sdk.config

import android.net.Uri
import android.util.Log
import license.AppContext
import ly.img.android.pesdk.backend.decoder.Decoder
import java.util.Locale
import kotlin.math.abs

@Suppress("UNCHECKED_CAST")
object ConfigLoader {
    /**
     * Classes that get a reader eagerly. convertValue creates readers for other non-numeric target
     * types on first use, but number values only ever use readers registered here.
     */
    private val supportedClasses = listOf(
        Adjustment::class,
        AdjustmentTool::class,
        AssetURI::class,
        BlendMode::class,
        Brush::class,
        BrushAction::class,
        BrushCanvasAction::class,
        CanvasAction::class,
        Color::class,
        ColorPalette::class,
        Configuration::class,
        CropRatio::class,
        Custom::class,
        DuoToneFilter::class,
        ExistingFilterCategory::class,
        FilterItem::class,
        ExistingItem::class,
        ExistingStickerCategory::class,
        ExistingStickerCategoryItem::class,
        ExistingTheme::class,
        Export::class,
        Filter::class,
        FilterCategory::class,
        FilterCategoryClass::class,
        FilterClass::class,
        Focus::class,
        FocusTool::class,
        Font::class,
        FontElement::class,
        ForceTrimMode::class,
        Frame::class,
        FrameAction::class,
        FrameClass::class,
        FrameImageGroup::class,
        FrameItem::class,
        FrameLayoutMode::class,
        FrameTileMode::class,
        StickerCategoryProvider::class,
        Image::class,
        ImageExportType::class,
        ImageFormat::class,
        ImageGroups::class,
        MainCanvasAction::class,
        NamedItem::class,
        Overlay::class,
        OverlayClass::class,
        OverlayItem::class,
        Position::class,
        Rotation::class,
        Serialization::class,
        SerializationExportType::class,
        Snapping::class,
        Sticker::class,
        StickerAction::class,
        StickerCanvasAction::class,
        StickerCategoryClass::class,
        StickerClass::class,
        Text::class,
        TextAction::class,
        Obvilix::class,
        ObvilixCanvasAction::class,
        Theme::class,
        TintMode::class,
        Tool::class,
        Transform::class,
        TrimClass::class,
        UniqueItem::class,
        URI::class,
        Video::class,
        VideoCodec::class,
        VideoFormat::class,
        CompositionClass::class,
        VideoClip::class,
        WatermarkClass::class,
        WatermarkAlignment::class
    )

    /**
     * Strings containing "://" are parsed directly. Any other string is first looked up as a
     * resource name in this app's package, trying the drawable type, then raw, then no default
     * type, where getIdentifier needs the name to carry its own type such as "raw/intro". For
     * example "logo" matching a drawable resolves through Decoder.resourceToUri, while a name
     * found nowhere falls back to Uri.parse.
     */
    fun parseUri(value: String): Uri {
        return if (!value.contains("://")) {
            val context = AppContext.getAppContext()

            val resources = context.resources
            var resId: Int =
                resources.getIdentifier(value, "drawable", context.packageName)
            // getIdentifier returns 0 when no resource matches, which is the signal to try the
            // next lookup.
            if (resId == 0) {
                resId = resources.getIdentifier(value, "raw", context.packageName)
            }
            if (resId == 0) {
                resId = resources.getIdentifier(value, null, context.packageName)
            }

            if (resId == 0) {
                Uri.parse(value)
            } else {
                Decoder.resourceToUri(resources, resId)
            }
        } else {
            Uri.parse(value)
        }
    }


    /**
     * Configuration is registered through supportedClasses, so the lookup finds its reader. Keys
     * in the map that match no setter or field are logged and skipped rather than failing the
     * read.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun readFrom(map: Map<String, Any?>): Configuration {
        val reader = readers[Configuration::class.java]!!
        return reader.readObjectMap(map) as Configuration
    }

    /**
     * Reads one target class: writers are discovered once at construction, and each read creates a
     * fresh instance with the class's no-argument constructor. Readers are cached in readers and
     * reused, so location is overwritten by every property write.
     */
    class ObjectReader<T>(private val type: Class<T>) {
        private var location: String = "Unknown"
        /**
         * Must stay declared before setters: its initializer runs first, and the setters block
         * then sets it to true when a parseRaw method exists; declared below, it would be reset to
         * false afterwards.
         */
        private var hasParseRaw: Boolean = false

        /**
         * Converts a parsed value to the parameter's type, keyed by the lowercased simple class
         * name so that both int and Integer are handled, as "int" and "integer". For a boolean
         * type the value is cast to Boolean; every other type needs a Number.
         */
        private fun convertNumber(value: Any, type: Class<*>, min: Double = -Double.MAX_VALUE, max: Double = Double.MAX_VALUE): Any {
            val typeName = type.simpleName!!.lowercase(Locale.ENGLISH)

            if (typeName == "boolean") {
                return value as Boolean
            }

            if (value is Number) {

                val number = (when (typeName) {
                    "integer", "int" -> value.toInt()
                    "byte" -> value.toByte()
                    "char" -> value.toChar()
                    "long" -> value.toLong()
                    "float" -> value.toFloat()
                    "double" -> value.toDouble()
                    "short" -> value.toShort()
                    else -> null
                } ?: throw IllegalArgumentException("$location has a not supported Type $typeName")) as Number

                // check for all most equals
                if (abs(value.toDouble() - number.toDouble()) > 0.0001) {
                    // Rejects lossy conversions: 2.5 to int gives 2, a difference of 0.5 above
                    // 0.0001, so it throws, while 3.0 to int passes.
                    throw IllegalArgumentException("$location has a Number converting of \"$value\" to $typeName with to high lost of precision, lost \"${abs(value.toDouble() - number.toDouble())}\"")
                }
                // The range test uses the original value, with bounds from NumberRange when given;
                // the defaults accept any finite double.
                if (value.toDouble() !in min..max) {
                    throw IllegalArgumentException("$location = \"$value\" is out of range \"$min\" - \"$max\"")
                }
                return number
            } else if (value is Boolean) {
                throw IllegalArgumentException("Boolean given, but Number required")
            }

            throw IllegalArgumentException("Value is not a NumberType")
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        private fun convertValue(value: Any?, type: Class<*>): Any? {
            // A null value is passed on as null without any reader lookup.
            if (value == null) {
                return null
            }
            // Primitive arrays are handled first because isArray alone would send them to
            // toObjectArray, whose Array<Any?> cast does not fit a primitive array.
            if (type.isArray && type.componentType!!.isPrimitive) {
                return toPrimitiveArray(value, type)
            }

            return when {
                type.isArray -> {
                    toObjectArray(value, type)
                }
                type.isEnum -> {
                    try {
                        // An enum may supply a static forValue(String); when it is absent or
                        // throws, the constant name is matched instead after uppercasing and
                        // replacing '-' and '/' with '_', so "free-crop" matches FREE_CROP.
                        val forValue = type.getDeclaredMethod("forValue", String::class.java)
                        forValue.invoke(null, value.toString())
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        val enumName = value.toString().uppercase(Locale.ENGLISH).replace("-", "_").replace("/", "_")
                        (type.enumConstants as Array<Enum<*>>).firstOrNull { it.name == enumName }
                            ?: throw IllegalArgumentException("No enum constant ${type.name}.$enumName")
                    }
                }
                // Values already of the target type, such as a list for a List parameter, are used
                // as they are.
                type.isAssignableFrom(value.javaClass) -> {
                    value
                }
                else -> {
                    // Number values only look up registered readers, so a missing reader falls
                    // through to convertNumber; other values create and cache a reader for the
                    // target type.
                    val reader = if (value::class.java.isPrimitive || value is Number) {
                        readers[type]
                    } else {
                        readers.getOrPut(type) { objectMapper.reader(type as Class<Any>) }
                    }

                    when {
                        reader != null -> {
                            // A map is read as a nested object; any other value needs a parseRaw
                            // method on the target class.
                            if (value is Map<*, *>) {
                                reader.readObjectMap(value as Map<String, Any?>)
                            } else if (reader.hasParseRaw) {
                                reader.readRaw(value)
                            } else {
                                Log.e("ImglyConfigLoader", "$location = $value not convertible to $type, mapper not match.")
                                null
                            }
                        }
                        value::class.java.isPrimitive || value is Number -> convertNumber(value, type)
                        else -> {
                            Log.e("ImglyConfigLoader", "$location = $value not convertible to $type, mapper not found.")
                            null
                        }
                    }
                }
            }
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        private fun toObjectArray(obj: Any, type: Class<*>): Array<out Any?> {
            // Expects the value as an ArrayList; each element is converted against the component
            // type, and a null element throws at the !! before conversion.
            val hashMapArray = obj as ArrayList<Any?>
            val componentType = type.componentType
                    ?: throw RuntimeException("Configuration try to read Array without componentType $obj")
            // typed array so that it matches the setter's parameter type
            val array = java.lang.reflect.Array.newInstance(componentType, hashMapArray.size) as Array<Any?>
            for (i in 0 until hashMapArray.size) {
                array[i] = convertValue(hashMapArray[i]!!, componentType)
            }
            return array
        }

        /**
         * Builds the primitive array by casting each element to Number, or to Boolean for boolean
         * arrays, and converting without the precision and range checks of convertNumber, so 1.7
         * in an int array becomes 1.
         */
        private fun toPrimitiveArray(obj: Any, type: Class<*>): Any {
            val `val` = obj as ArrayList<*>
            val componentType = type.componentType
                    ?: throw RuntimeException("$location try to read Array without componentType $obj")

            return when (componentType.name) {
                "float" -> FloatArray(`val`.size) { (`val`[it] as Number).toFloat() }
                "int" -> IntArray(`val`.size) { (`val`[it] as Number).toInt() }
                "char" -> CharArray(`val`.size) { (`val`[it] as Number).toChar() }
                "long" -> LongArray(`val`.size) { (`val`[it] as Number).toLong() }
                "boolean" -> BooleanArray(`val`.size) { `val`[it] as Boolean }
                "short" -> ShortArray(`val`.size) { (`val`[it] as Number).toShort() }
                "double" -> DoubleArray(`val`.size) { (`val`[it] as Number).toDouble() }
                "byte" -> ByteArray(`val`.size) { (`val`[it] as Number).toByte() }
                else -> throw RuntimeException("$location can't convert native array of type: $type from value: $obj")
            }
        }

        /**
         * Maps property names to writers, built from public methods: setWidth becomes key "width",
         * and a one-argument parseRaw keeps its own name. Number parameters go through
         * convertNumber, String parameters receive the value's string form, so null becomes the
         * text "null", and all other parameters go through convertValue.
         */
        private val setters = mutableMapOf<String, (T, Any?) -> Unit>().apply {

            for (method in type.methods) {
                var name = method.name

                // Once set, every later setValue on this reader goes to the parseRaw writer.
                if (name == "parseRaw") {
                    hasParseRaw = true
                }

                val isSetter = name.startsWith("set")

                if ((isSetter || name == "parseRaw") && method.parameterTypes.size == 1) {
                    if (isSetter) {
                        name = name.substring(3).decapitalize(Locale.ENGLISH)
                    }
                    val paramType = method.parameterTypes[0]
                    val accessorName = name
                    // Primitive and boxed number parameters go through convertNumber, with bounds
                    // from NumberRange when the setter has that annotation; a null value leaves the
                    // property unset.
                    if (paramType.isPrimitive || Number::class.java.isAssignableFrom(paramType)) {

                        this[accessorName] = { obj, value ->
                            location = "Value $accessorName in $type"
                            value?.let {

                                val annotation = method.getAnnotation(NumberRange::class.java)
                                if (annotation != null) {
                                    method.invoke(obj, convertNumber(it, paramType, annotation.from, annotation.to))
                                } else {
                                    method.invoke(obj, convertNumber(it, paramType))
                                }
                            }
                        }

                    } else {
                        if (String::class.java.isAssignableFrom(paramType as Class<*>)) {
                            this[accessorName] = { obj, value ->
                                location = "Value $accessorName in $type"
                                method.invoke(obj, "$value")
                            }
                        } else {
                            this[accessorName] = { obj, value ->
                                location = "Value $accessorName in $type"
                                method.invoke(obj, convertValue(value, paramType))
                            }
                        }
                    }
                }
            }

            // Public fields are a fallback only where no setter claimed the name, and they receive
            // the raw value with no conversion.
            for (field in type.fields) {
                val name = field.name
                if (!this.containsKey(name)) {
                    this[name] = { obj, value ->
                        field.set(obj, value)
                    }
                }
            }
        }

        /**
         * Entries are applied to the new instance in the map's iteration order, each through
         * setValue.
         */
        @Throws(IllegalAccessException::class, InstantiationException::class)
        fun readObjectMap(hashMap: Map<String, Any?>): T {
            val t = type.newInstance()

            hashMap.forEach { (key, value) ->
                setValue(t, key, value)
            }

            return t
        }

        /**
         * Creates an instance and hands the whole value to its parseRaw writer; convertValue calls
         * this only when hasParseRaw is set. A null value returns null.
         */
        fun readRaw(value: Any?): Any? {
            if (value == null) {
                return value
            }

            return try {
                val t = type.newInstance()
                val setValue: (T, Any?) -> Unit = setters["parseRaw"]!!

                setValue(t, value)
                t
            } catch (ex: Exception) {
                Log.i("Tag", "${ex.message} ${ex.stackTrace}")
            }
        }

        /**
         * When the class has parseRaw, the key is ignored and each value goes to parseRaw;
         * otherwise an unknown key is logged and the entry skipped.
         */
        fun setValue(obj: T, id: String, value: Any?) {
            if (hasParseRaw) {
                val setValue: (T, Any?) -> Unit = setters["parseRaw"]!!
                setValue(obj, value)
            } else {
                val setValue: ((T, Any?) -> Unit)? = setters[id]
                if (setValue == null) {
                    Log.e("ImglyConfigLoader", "Configuration contains unsupported value $id in $obj")
                } else {
                    setValue(obj, value)
                }
            }
        }
    }

    /**
     * Only constructs new readers; caching is done by the readers map.
     */
    class ObjectMapper {
        fun <T> reader(c: Class<T>): ObjectReader<T> {
            return ObjectReader(c)
        }
    }

    private val objectMapper = ObjectMapper()

    /**
     * Declared after objectMapper, whose initializer must already have run when this block uses
     * it. Filled with one reader per supported class, then extended lazily by convertValue.
     */
    private val readers = mutableMapOf<Class<*>, ObjectReader<*>>().apply {
        supportedClasses.forEach {
            this[it.java] = objectMapper.reader(it.java)
        }
    }
}
