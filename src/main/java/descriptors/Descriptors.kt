package descriptors

/** Kinds and modalities of a class, as MetadataMapper maps them from the metadata. */
enum class ClassKind { CLASS, INTERFACE, ENUM_CLASS, ENUM_ENTRY, ANNOTATION_CLASS, OBJECT }

enum class Modality { FINAL, OPEN, ABSTRACT, SEALED }
