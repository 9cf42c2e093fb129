/*
 * Translates metadata enum values for class kind, modality, type argument projection and type
 * parameter variance into their descriptor and type counterparts, each through a single when
 * expression. The mappers hold no state and can be called in any order. The class kind and
 * modality mappers accept null and fall back to a default, while the projection mapper rejects
 * STAR.
 */
package mapping

import descriptors.ClassKind
import descriptors.Modality
import metadata.ProtoClass
import metadata.ProtoModality
import metadata.ProtoType
import metadata.ProtoTypeParameter
import types.Variance

object MetadataMapper {
	// A missing kind falls back to CLASS; companion objects map to OBJECT.
	fun mapClassKind(kind: ProtoClass.Kind?): ClassKind {
		return when (kind) {
			ProtoClass.Kind.CLASS -> ClassKind.CLASS
			ProtoClass.Kind.INTERFACE -> ClassKind.INTERFACE
			ProtoClass.Kind.ENUM_CLASS -> ClassKind.ENUM_CLASS
			ProtoClass.Kind.ENUM_ENTRY -> ClassKind.ENUM_ENTRY
			ProtoClass.Kind.ANNOTATION_CLASS -> ClassKind.ANNOTATION_CLASS
			ProtoClass.Kind.OBJECT,
			ProtoClass.Kind.COMPANION_OBJECT -> ClassKind.OBJECT
			else -> ClassKind.CLASS
		}
	}

	/**
	 * A null or unlisted modality becomes FINAL, so a declaration whose metadata omits modality is
	 * treated as closed.
	 */
	fun mapModality(modality: ProtoModality?): Modality {
		return when (modality) {
			ProtoModality.FINAL -> Modality.FINAL
			ProtoModality.OPEN -> Modality.OPEN
			ProtoModality.ABSTRACT -> Modality.ABSTRACT
			ProtoModality.SEALED -> Modality.SEALED
			else -> Modality.FINAL
		}
	}

	/**
	 * STAR has no Variance counterpart here, so callers must handle star projections before
	 * calling; passing STAR throws IllegalArgumentException.
	 */
	fun mapProjectionVariance(projection: ProtoType.Argument.Projection): Variance {
		return when (projection) {
			ProtoType.Argument.Projection.IN -> Variance.IN_VARIANCE
			ProtoType.Argument.Projection.OUT -> Variance.OUT_VARIANCE
			ProtoType.Argument.Projection.INV -> Variance.INVARIANT
			ProtoType.Argument.Projection.STAR -> {
				throw IllegalArgumentException("Only IN, OUT and INV are supported. Actual argument: $projection")
			}
		}
	}

	/**
	 * The when has no else branch, so Kotlin requires it to cover every constant of the enum; each
	 * one maps to exactly one Variance.
	 */
	fun mapVariance(variance: ProtoTypeParameter.Variance): Variance {
		return when (variance) {
			ProtoTypeParameter.Variance.IN -> Variance.IN_VARIANCE
			ProtoTypeParameter.Variance.OUT -> Variance.OUT_VARIANCE
			ProtoTypeParameter.Variance.INV -> Variance.INVARIANT
		}
	}
}
