package com.ellevex.sdk.dto.site;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Value type for a site's optional icon and required text. Instances never change after
 * construction; every "with" method returns this or a new instance.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ParametersAreNonnullByDefault
public final class ImmutableSiteInfo implements SiteInfo {
    /**
     * Null means no icon; exposed to callers only as an Optional.
     */
    @Nullable private final String icon;
    private final String text;

    /**
     * Private so that instances come only from the builder, copyOf or the with methods, which
     * reject a null text.
     */
    private ImmutableSiteInfo(@Nullable String icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    /*
     * @return The value of the {@code icon} attribute
     */
    @JsonProperty("icon")
    @Override
    public Optional<String> icon() {
        return Optional.ofNullable(icon);
    }

    /*
     * @return The value of the {@code text} attribute
     */
    @JsonProperty("text")
    @Override
    public String text() {
        return text;
    }

    /*
     * Copy the current immutable object by setting a value for the {@link SiteInfo#icon() icon} attribute.
     * An equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for icon
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSiteInfo withIcon(String value) {
        String newValue = Objects.requireNonNull(value, "icon");
        // Returning this when the value is unchanged avoids allocating an equal copy.
        if (Objects.equals(this.icon, newValue)) return this;
        return new ImmutableSiteInfo(newValue, this.text);
    }

    /*
     * Copy the current immutable object by setting an optional value for the {@link SiteInfo#icon() icon} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for icon
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSiteInfo withIcon(Optional<String> optional) {
        // An empty Optional clears the icon, unlike withIcon(String), which rejects null.
        @Nullable String value = optional.orElse(null);
        if (Objects.equals(this.icon, value)) return this;
        return new ImmutableSiteInfo(value, this.text);
    }

    /*
     * Copy the current immutable object by setting a value for the {@link SiteInfo#text() text} attribute.
     * An equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for text
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSiteInfo withText(String value) {
        String newValue = Objects.requireNonNull(value, "text");
        // text is never null here, so equals can be called on it directly.
        if (this.text.equals(newValue)) return this;
        return new ImmutableSiteInfo(this.icon, newValue);
    }

    /*
     * This instance is equal to all instances of {@code ImmutableSiteInfo} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableSiteInfo
                && equalTo((ImmutableSiteInfo) another);
    }

    private boolean equalTo(ImmutableSiteInfo another) {
        // icon may be null, so it needs Objects.equals, while text is always non-null.
        return Objects.equals(icon, another.icon)
                && text.equals(another.text);
    }

    /*
     * Computes a hash code from attributes: {@code icon}, {@code text}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // Adds each attribute as h = h * 33 + value, starting from 5381. With a null icon the
        // first step gives 5381 * 33 = 177573, and the text hash is then added to 177573 * 33.
        int h = 5381;
        h += (h << 5) + Objects.hashCode(icon);
        h += (h << 5) + text.hashCode();
        return h;
    }

    /*
     * Prints the immutable value {@code SiteInfo} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SiteInfo{");
        if (icon != null) {
            builder.append("icon=").append(icon);
        }
        // Nine is the length of "SiteInfo{", so the separator is written only when an icon was
        // appended.
        if (builder.length() > 9) builder.append(", ");
        builder.append("text=").append(text);
        return builder.append("}").toString();
    }

    /*
     * Creates an immutable {@code SiteInfo} from its JSON deserialization holder.
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableSiteInfo fromJson(Json json) {
        // A JSON document without "text" reaches build() with the required bit still set and fails
        // there with IllegalStateException.
        ImmutableSiteInfo.Builder builder = ImmutableSiteInfo.builder();
        // json.icon is an Optional, so this calls the String overload only if Jackson set the
        // field to null; an empty or present Optional goes through icon(Optional).
        if (json.icon != null) {
            builder.icon(json.icon);
        }
        if (json.text != null) {
            builder.text(json.text);
        }
        return builder.build();
    }

    /**
     * An ImmutableSiteInfo is returned as is; any other SiteInfo is copied through the builder,
     * which throws if its text() is null.
     */
    public static ImmutableSiteInfo copyOf(SiteInfo instance) {
        if (instance instanceof ImmutableSiteInfo) {
            return (ImmutableSiteInfo) instance;
        }
        return ImmutableSiteInfo.builder()
                .from(instance)
                .build();
    }

    /*
     * Creates a builder for {@link ImmutableSiteInfo ImmutableSiteInfo}.
     */
    public static ImmutableSiteInfo.Builder builder() {
        return new ImmutableSiteInfo.Builder();
    }

    /*
     * Builds instances of type {@link ImmutableSiteInfo ImmutableSiteInfo}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    public static final class Builder {
        /**
         * Each required attribute owns one bit; text is currently the only one.
         */
        private static final long INIT_BIT_TEXT = 0x1L;
        /**
         * Starts with every required bit set; each required setter clears its bit, and build()
         * needs all bits cleared.
         */
        private long initBits = 0x1L;

        @Nullable private String icon;
        @Nullable private String text;

        private Builder() {
        }

        /*
         * Fills this builder with the attribute values of the given instance.
         */
        public final Builder from(SiteInfo instance) {
            Objects.requireNonNull(instance, "instance");
            Optional<String> iconOptional = instance.icon();
            if (iconOptional.isPresent()) {
                // Only a present icon is copied, so an icon already set on this builder is kept
                // when the source has none.
                icon(iconOptional);
            }
            text(instance.text());
            return this;
        }

        /*
         * Initializes the value for the {@link SiteInfo#icon() icon} attribute.
         * @param icon The value for icon
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder icon(String icon) {
            this.icon = Objects.requireNonNull(icon, "icon");
            return this;
        }

        /*
         * Initializes the optional value {@link SiteInfo#icon() icon} to icon.
         * @param icon The value for icon
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("icon")
        public final Builder icon(Optional<String> icon) {
            // An empty Optional resets icon to null, overwriting any earlier value.
            this.icon = icon.orElse(null);
            return this;
        }

        /*
         * Initializes the value for the {@link SiteInfo#text() text} attribute.
         * @param text The value for text
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("text")
        public final Builder text(String text) {
            this.text = Objects.requireNonNull(text, "text");
            // Setting text again leaves the bit cleared, and the last value wins.
            initBits &= ~INIT_BIT_TEXT;
            return this;
        }

        /*
         * Builds a new {@link ImmutableSiteInfo ImmutableSiteInfo}.
         * @return An immutable instance of SiteInfo
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableSiteInfo build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableSiteInfo(icon, text);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            // Lists by name each required attribute whose bit is still set, for the exception
            // message.
            if ((initBits & INIT_BIT_TEXT) != 0) attributes.add("text");
            return "Cannot build SiteInfo, some of required attributes are not set " + attributes;
        }
    }

    /**
     * Jackson fills this holder only through the annotated setters, because field detection is
     * off. The result is then turned into an ImmutableSiteInfo by fromJson.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonDeserialize
    @Deprecated
    static final class Json implements SiteInfo {
        /**
         * Starts as empty so that a document without "icon" gives no icon.
         */
        @Nullable Optional<String> icon = Optional.empty();
        @Nullable String text;

        @JsonProperty("icon")
        public void setIcon(Optional<String> icon) {
            this.icon = icon;
        }

        @JsonProperty("text")
        public void setText(String text) {
            this.text = text;
        }

        /**
         * The holder exists only to receive JSON values, so its accessors are not meant to be
         * called.
         */
        @Override
        public Optional<String> icon() { throw new UnsupportedOperationException(); }

        @Override
        public String text() { throw new UnsupportedOperationException(); }
    }
}
