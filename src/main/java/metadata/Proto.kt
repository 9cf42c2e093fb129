/*
 * Enumerations mirroring Kotlin metadata kinds: class kinds, modality, type projections and type
 * parameter variance; the enclosing classes only namespace them.
 */
package metadata

/** The values of a class's metadata that MetadataMapper reads. */
class ProtoClass {
    enum class Kind { CLASS, INTERFACE, ENUM_CLASS, ENUM_ENTRY, ANNOTATION_CLASS, OBJECT, COMPANION_OBJECT }
}

enum class ProtoModality { FINAL, OPEN, ABSTRACT, SEALED }

class ProtoType {
    class Argument {
        enum class Projection { IN, OUT, INV, STAR }
    }
}

class ProtoTypeParameter {
    enum class Variance { IN, OUT, INV }
}
