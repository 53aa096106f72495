/*
 * Represents a three-state change to an optional value and teaches Jackson to read and write it.
 * The update flag together with a null or non-null value encodes the state. The two value-less
 * states are shared singletons, and of builds a new instance for each set value. MODULE first
 * rewrites each OptionalUpdate<T> type into a Jackson reference type whose content is T, then
 * hands out the Serializer and Deserializer below for that reference type. The serializer reports
 * only noUpdate as empty and writes clear as JSON null, and the deserializer maps a JSON null to
 * clear and decoded content to of.
 */
package com.ellevex.sdk.util;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.Deserializers;
import com.fasterxml.jackson.databind.deser.std.ReferenceTypeDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.Serializers;
import com.fasterxml.jackson.databind.ser.std.ReferenceTypeSerializer;
import com.fasterxml.jackson.databind.type.ReferenceType;
import com.fasterxml.jackson.databind.util.NameTransformer;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A change to an optional value, in one of three states: no update (leave the value as it is),
 * clear (remove the value) or set (replace it). In JSON, "no update" is an absent property, "clear"
 * is null and "set" is the value; {@link #MODULE} teaches an ObjectMapper that mapping.
 */
public final class OptionalUpdate<T> {

    /**
     * Neither singleton holds a T, so one instance serves every type argument through the
     * unchecked casts in noUpdate and clear.
     */
    private static final OptionalUpdate<?> NO_UPDATE = new OptionalUpdate<>(false, null);
    private static final OptionalUpdate<?> CLEAR = new OptionalUpdate<>(true, null);

    /**
     * Together with value this gives the state: (false, null) is no update, (true, null) is clear
     * and (true, non-null) is set; the constructor is private, so (false, non-null) is never
     * built.
     */
    private final boolean update;
    private final @Nullable T value;

    private OptionalUpdate(boolean update, @Nullable T value) {
        this.update = update;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> OptionalUpdate<T> noUpdate() {
        return (OptionalUpdate<T>) NO_UPDATE;
    }

    @SuppressWarnings("unchecked")
    public static <T> OptionalUpdate<T> clear() {
        return (OptionalUpdate<T>) CLEAR;
    }

    public static <T> OptionalUpdate<T> of(T value) {
        // Rejecting null here keeps (true, null) reserved for clear, so of(null) throws
        // NullPointerException instead of meaning clear.
        return new OptionalUpdate<>(true, Objects.requireNonNull(value, "value"));
    }

    /** False for "no update". */
    public boolean isUpdate() {
        return update;
    }

    /** The new value; empty for "clear" and "no update". */
    public Optional<T> value() {
        // Clear and no update both give an empty Optional here, so callers need isUpdate to tell
        // them apart.
        return Optional.ofNullable(value);
    }

    @Override
    public boolean equals(@Nullable Object another) {
        // Both fields count: noUpdate and clear both hold null but differ in update, so they are
        // unequal, while of("a") equals another of("a").
        return another instanceof OptionalUpdate
                && update == ((OptionalUpdate<?>) another).update
                && Objects.equals(value, ((OptionalUpdate<?>) another).value);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal instances hash alike.
        return 31 * Boolean.hashCode(update) + Objects.hashCode(value);
    }

    @Override
    public String toString() {
        // update is tested first, since a null value alone can't tell no update from clear.
        return !update ? "OptionalUpdate.noUpdate" : value == null ? "OptionalUpdate.clear" : "OptionalUpdate[" + value + "]";
    }

    /**
     * Makes OptionalUpdate a Jackson reference type, so that "no update" counts as empty and is left
     * out by NON_EMPTY/NON_DEFAULT inclusion, a JSON null reads as "clear" and a value as "set".
     */
    public static final Module MODULE = new Module() {
        @Override
        public String getModuleName() {
            return "OptionalUpdate";
        }

        @Override
        public Version version() {
            return Version.unknownVersion();
        }

        @Override
        public void setupModule(SetupContext context) {
            context.addTypeModifier(new com.fasterxml.jackson.databind.type.TypeModifier() {
                @Override
                public JavaType modifyType(JavaType type, java.lang.reflect.Type jdkType,
                        com.fasterxml.jackson.databind.type.TypeBindings bindings,
                        com.fasterxml.jackson.databind.type.TypeFactory typeFactory) {
                    // Types that are already reference or container types, and every other class,
                    // pass through unchanged.
                    if (type.isReferenceType() || type.isContainerType() || type.getRawClass() != OptionalUpdate.class) {
                        return type;
                    }
                    // Parameter 0 becomes the content type; a raw OptionalUpdate without a type
                    // argument gets the unknown type as content.
                    return ReferenceType.upgradeFrom(type, type.containedTypeOrUnknown(0));
                }
            });
            context.addSerializers(new Serializers.Base() {
                @Override
                public JsonSerializer<?> findReferenceSerializer(SerializationConfig config, ReferenceType type,
                        BeanDescription beanDesc, TypeSerializer contentTypeSerializer,
                        JsonSerializer<Object> contentValueSerializer) {
                    // Returning null tells Jackson this provider has no serializer for other
                    // reference types, so the lookup moves on to other providers.
                    return type.hasRawClass(OptionalUpdate.class)
                            ? new Serializer(type, contentTypeSerializer, contentValueSerializer) : null;
                }
            });
            context.addDeserializers(new Deserializers.Base() {
                @Override
                public JsonDeserializer<?> findReferenceDeserializer(ReferenceType type, DeserializationConfig config,
                        BeanDescription beanDesc, TypeDeserializer contentTypeDeserializer,
                        JsonDeserializer<?> contentDeserializer) {
                    return type.hasRawClass(OptionalUpdate.class)
                            ? new Deserializer(type, contentTypeDeserializer, contentDeserializer) : null;
                }
            });
        }
    };

    private static final class Serializer extends ReferenceTypeSerializer<OptionalUpdate<?>> {

        Serializer(ReferenceType type, TypeSerializer vts, JsonSerializer<Object> ser) {
            // The false is the static-typing flag of ReferenceTypeSerializer.
            super(type, false, vts, ser);
        }

        private Serializer(Serializer base, BeanProperty property, TypeSerializer vts, JsonSerializer<?> valueSer,
                NameTransformer unwrapper, Object suppressableValue, boolean suppressNulls) {
            super(base, property, vts, valueSer, unwrapper, suppressableValue, suppressNulls);
        }

        @Override
        protected ReferenceTypeSerializer<OptionalUpdate<?>> withResolved(BeanProperty prop, TypeSerializer vts,
                JsonSerializer<?> valueSer, NameTransformer unwrapper) {
            // Copies keep the current content-inclusion settings, and withContentInclusion below
            // keeps the resolved serializers, so the two kinds of reconfiguration don't undo each
            // other.
            return new Serializer(this, prop, vts, valueSer, unwrapper, _suppressableValue, _suppressNulls);
        }

        @Override
        public ReferenceTypeSerializer<OptionalUpdate<?>> withContentInclusion(Object suppressableValue,
                boolean suppressNulls) {
            return new Serializer(this, _property, _valueTypeSerializer, _valueSerializer, _unwrapper,
                    suppressableValue, suppressNulls);
        }

        /** Only "no update" is empty: "clear" must still be written, as null. */
        @Override
        public boolean isEmpty(SerializerProvider provider, OptionalUpdate<?> value) {
            // Example: under NON_EMPTY, a field holding noUpdate is left out of the JSON, one
            // holding clear appears as "field": null, and a field whose reference is null is left
            // out too.
            return value == null || !value.update;
        }

        @Override
        protected boolean _isValuePresent(OptionalUpdate<?> value) {
            // Clear counts as present although its referenced value is null, which the base
            // serializer then writes as JSON null.
            return value.update;
        }

        @Override
        protected Object _getReferenced(OptionalUpdate<?> value) {
            // Null for both clear and no update; the update flag, not this value, decides
            // presence.
            return value.value;
        }

        @Override
        protected Object _getReferencedIfPresent(OptionalUpdate<?> value) {
            return value.value;
        }
    }

    private static final class Deserializer extends ReferenceTypeDeserializer<OptionalUpdate<?>> {

        Deserializer(JavaType fullType, TypeDeserializer typeDeser, JsonDeserializer<?> deser) {
            // The null stands for no value instantiator.
            super(fullType, null, typeDeser, deser);
        }

        @Override
        protected ReferenceTypeDeserializer<OptionalUpdate<?>> withResolved(TypeDeserializer typeDeser,
                JsonDeserializer<?> valueDeser) {
            // Rebuilt on the same full type with the resolved content deserializers.
            return new Deserializer(_fullType, typeDeser, valueDeser);
        }

        /** A JSON null clears the value. */
        @Override
        public OptionalUpdate<?> getNullValue(DeserializationContext ctxt) {
            return clear();
        }

        @Override
        public OptionalUpdate<?> referenceValue(Object contents) {
            // Content that the content deserializer decodes to null also becomes clear, since of
            // rejects null; anything else becomes set.
            return contents == null ? clear() : of(contents);
        }

        @Override
        public OptionalUpdate<?> updateReference(OptionalUpdate<?> reference, Object contents) {
            // The existing reference is dropped: an update read into a bean that already holds one
            // replaces it rather than merging with it.
            return referenceValue(contents);
        }

        @Override
        public Object getReferenced(OptionalUpdate<?> reference) {
            return reference.value;
        }
    }
}
