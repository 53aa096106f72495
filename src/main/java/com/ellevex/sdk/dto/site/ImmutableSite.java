package com.ellevex.sdk.dto.site;

import com.ellevex.sdk.jackson.deserializer.InstantSecondDeserializer;
import com.ellevex.sdk.jackson.serializer.InstantSecondSerializer;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.net.URI;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An immutable implementation of {@link Site}.
 *
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableSite.builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutableSite.copyOf(Site)}
 */
@ParametersAreNonnullByDefault
@JsonIgnoreProperties(ignoreUnknown = true)
public final class ImmutableSite implements Site {
    private final UUID id;
    private final String name;
    private final @Nullable UUID createdBy;
    private final String colour;
    private final @Nullable Double longitude;
    private final @Nullable Double latitude;
    private final @Nullable Integer radius;
    private final @Nullable URI passBackground;
    private final Instant created;
    private final Instant updated;
    private final @Nullable String googlePlaceId;
    private final @Nullable String address;
    private final @Nullable ZoneId timezone;
    private final List<SiteInfo> information;
    private final @Nullable URI website;
    private final @Nullable String phoneNumber;
    private final @Nullable String email;

    private ImmutableSite(
            UUID id,
            String name,
            @Nullable UUID createdBy,
            String colour,
            @Nullable Double longitude,
            @Nullable Double latitude,
            @Nullable Integer radius,
            @Nullable URI passBackground,
            Instant created,
            Instant updated,
            @Nullable String googlePlaceId,
            @Nullable String address,
            @Nullable ZoneId timezone,
            List<SiteInfo> information,
            @Nullable URI website,
            @Nullable String phoneNumber,
            @Nullable String email) {
        this.id = id;
        this.name = name;
        this.createdBy = createdBy;
        this.colour = colour;
        this.longitude = longitude;
        this.latitude = latitude;
        this.radius = radius;
        this.passBackground = passBackground;
        this.created = created;
        this.updated = updated;
        this.googlePlaceId = googlePlaceId;
        this.address = address;
        this.timezone = timezone;
        this.information = information;
        this.website = website;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    /**
     *  Site's ID
     * @return The value of the {@code id} attribute
     */
    @JsonProperty("id")
    @Override
    public UUID id() {
        return id;
    }

    /**
     *  Site's Name
     * @return The value of the {@code name} attribute
     */
    @JsonProperty("name")
    @Override
    public String name() {
        return name;
    }

    /**
     *  ID of the creator
     * @return The value of the {@code createdBy} attribute
     */
    @JsonProperty("createdBy")
    @Override
    public Optional<UUID> createdBy() {
        return Optional.ofNullable(createdBy);
    }

    /**
     *  Colour
     * @return The value of the {@code colour} attribute
     */
    @JsonProperty("colour")
    @Override
    public String colour() {
        return colour;
    }

    /**
     *  Longitude
     * @return The value of the {@code longitude} attribute
     */
    @JsonProperty("longitude")
    @Override
    public Optional<Double> longitude() {
        return Optional.ofNullable(longitude);
    }

    /**
     *  Latitude
     * @return The value of the {@code latitude} attribute
     */
    @JsonProperty("latitude")
    @Override
    public Optional<Double> latitude() {
        return Optional.ofNullable(latitude);
    }

    /**
     *  Radius
     * @return The value of the {@code radius} attribute
     */
    @JsonProperty("radius")
    @Override
    public Optional<Integer> radius() {
        return Optional.ofNullable(radius);
    }

    /**
     *  Pass background URL
     * @return The value of the {@code passBackground} attribute
     */
    @JsonProperty("passBackground")
    @Override
    public Optional<URI> passBackground() {
        return Optional.ofNullable(passBackground);
    }

    /**
     *  Date of site creation
     * @return The value of the {@code created} attribute
     */
    @JsonProperty("created")
    @JsonDeserialize(using = InstantSecondDeserializer.class)
    @JsonSerialize(using = InstantSecondSerializer.class)
    @Override
    public Instant created() {
        return created;
    }

    /**
     *  Date of last site update
     * @return The value of the {@code updated} attribute
     */
    @JsonProperty("updated")
    @JsonDeserialize(using = InstantSecondDeserializer.class)
    @JsonSerialize(using = InstantSecondSerializer.class)
    @Override
    public Instant updated() {
        return updated;
    }

    /**
     *  Google place ID
     * @return The value of the {@code googlePlaceId} attribute
     */
    @JsonProperty("googlePlaceId")
    @Override
    public Optional<String> googlePlaceId() {
        return Optional.ofNullable(googlePlaceId);
    }

    /**
     *  Textual address
     * @return The value of the {@code address} attribute
     */
    @JsonProperty("address")
    @Override
    public Optional<String> address() {
        return Optional.ofNullable(address);
    }

    /**
     *  Time zone
     * @return The value of the {@code timezone} attribute
     */
    @JsonProperty("timezone")
    @Override
    public Optional<ZoneId> timezone() {
        return Optional.ofNullable(timezone);
    }

    /**
     *  Site information
     * @return The value of the {@code information} attribute
     */
    @JsonProperty("information")
    @Override
    public List<SiteInfo> information() {
        return information;
    }

    /**
     *  Web site
     * @return The value of the {@code website} attribute
     */
    @JsonProperty("website")
    @Override
    public Optional<URI> website() {
        return Optional.ofNullable(website);
    }

    /**
     *  Telephone number
     * @return The value of the {@code phoneNumber} attribute
     */
    @JsonProperty("phoneNumber")
    @Override
    public Optional<String> phoneNumber() {
        return Optional.ofNullable(phoneNumber);
    }

    /**
     *  Email
     * @return The value of the {@code email} attribute
     */
    @JsonProperty("email")
    @Override
    public Optional<String> email() {
        return Optional.ofNullable(email);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Site#id() id} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for id
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSite withId(UUID value) {
        // The reference check runs before the null check. Passing null therefore always throws,
        // because the id field is never null.
        if (this.id == value) return this;
        UUID newValue = Objects.requireNonNull(value, "id");
        return new ImmutableSite(
                newValue,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Site#name() name} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for name
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSite withName(String value) {
        // Null is rejected before the equals call. An equal but distinct string returns this.
        String newValue = Objects.requireNonNull(value, "name");
        if (this.name.equals(newValue)) return this;
        return new ImmutableSite(
                this.id,
                newValue,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Site#createdBy() createdBy} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for createdBy
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSite withCreatedBy(UUID value) {
        // This overload never clears createdBy; only the Optional overload can. Equality here is
        // by reference, so an equal but distinct UUID still produces a copy.
        @Nullable UUID newValue = Objects.requireNonNull(value, "createdBy");
        if (this.createdBy == newValue) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                newValue,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Site#createdBy() createdBy} attribute.
     * A shallow reference equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for createdBy
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withCreatedBy(Optional<? extends UUID> optional) {
        // An empty Optional clears createdBy. If createdBy is already absent, this is returned.
        @Nullable UUID value = optional.orElse(null);
        if (this.createdBy == value) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                value,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Site#colour() colour} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for colour
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSite withColour(String value) {
        String newValue = Objects.requireNonNull(value, "colour");
        if (this.colour.equals(newValue)) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                newValue,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting a present value for the optional {@link Site#longitude() longitude} attribute.
     * A value strict equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value The value for longitude
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withLongitude(double value) {
        // The primitive is boxed, so this overload always leaves longitude present. Comparison
        // uses Double.equals, so NaN matches a stored NaN.
        @Nullable Double newValue = value;
        if (Objects.equals(this.longitude, newValue)) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                newValue,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Site#longitude() longitude} attribute.
     * An equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for longitude
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withLongitude(Optional<Double> optional) {
        // An empty Optional clears longitude. Passing the current value, or empty when the value
        // is already absent, returns this.
        @Nullable Double value = optional.orElse(null);
        if (Objects.equals(this.longitude, value)) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                value,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting a present value for the optional {@link Site#latitude() latitude} attribute.
     * A value strict equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value The value for latitude
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withLatitude(double value) {
        @Nullable Double newValue = value;
        if (Objects.equals(this.latitude, newValue)) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                newValue,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Site#latitude() latitude} attribute.
     * An equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for latitude
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withLatitude(Optional<Double> optional) {
        @Nullable Double value = optional.orElse(null);
        if (Objects.equals(this.latitude, value)) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                value,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting a present value for the optional {@link Site#radius() radius} attribute.
     * A value strict equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value The value for radius
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withRadius(int value) {
        // The int is boxed, so radius is always present afterwards.
        @Nullable Integer newValue = value;
        if (Objects.equals(this.radius, newValue)) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                newValue,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Site#radius() radius} attribute.
     * An equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for radius
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withRadius(Optional<Integer> optional) {
        @Nullable Integer value = optional.orElse(null);
        if (Objects.equals(this.radius, value)) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                value,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Site#passBackground() passBackground} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for passBackground
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSite withPassBackground(URI value) {
        // Equality here is by reference, so an equal but distinct URI still produces a copy.
        @Nullable URI newValue = Objects.requireNonNull(value, "passBackground");
        if (this.passBackground == newValue) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                newValue,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Site#passBackground() passBackground} attribute.
     * A shallow reference equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for passBackground
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withPassBackground(Optional<? extends URI> optional) {
        @Nullable URI value = optional.orElse(null);
        if (this.passBackground == value) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                value,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Site#created() created} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for created
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSite withCreated(Instant value) {
        // As with withId, null is always rejected even though the reference check comes first.
        if (this.created == value) return this;
        Instant newValue = Objects.requireNonNull(value, "created");
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                newValue,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Site#updated() updated} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for updated
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSite withUpdated(Instant value) {
        // As with withId, null is always rejected even though the reference check comes first.
        if (this.updated == value) return this;
        Instant newValue = Objects.requireNonNull(value, "updated");
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                newValue,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting a present value for the optional {@link Site#googlePlaceId() googlePlaceId} attribute.
     * A value strict equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value The value for googlePlaceId
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withGooglePlaceId(String value) {
        // This overload rejects null. Use the Optional overload to clear googlePlaceId.
        @Nullable String newValue = Objects.requireNonNull(value, "googlePlaceId");
        if (Objects.equals(this.googlePlaceId, newValue)) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                newValue,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Site#googlePlaceId() googlePlaceId} attribute.
     * An equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for googlePlaceId
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withGooglePlaceId(Optional<String> optional) {
        @Nullable String value = optional.orElse(null);
        if (Objects.equals(this.googlePlaceId, value)) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                value,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting a present value for the optional {@link Site#address() address} attribute.
     * A value strict equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value The value for address
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withAddress(String value) {
        @Nullable String newValue = Objects.requireNonNull(value, "address");
        if (Objects.equals(this.address, newValue)) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                newValue,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Site#address() address} attribute.
     * An equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for address
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withAddress(Optional<String> optional) {
        @Nullable String value = optional.orElse(null);
        if (Objects.equals(this.address, value)) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                value,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Site#timezone() timezone} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for timezone
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSite withTimezone(ZoneId value) {
        // ZoneId is compared by reference, so an equal zone obtained separately still produces a
        // copy.
        @Nullable ZoneId newValue = Objects.requireNonNull(value, "timezone");
        if (this.timezone == newValue) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                newValue,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Site#timezone() timezone} attribute.
     * A shallow reference equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for timezone
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withTimezone(Optional<? extends ZoneId> optional) {
        @Nullable ZoneId value = optional.orElse(null);
        if (this.timezone == value) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                value,
                this.information,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object with elements that replace the content of {@link Site#information() information}.
     * @param elements The elements to set
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withInformation(SiteInfo... elements) {
        // The varargs overload never returns this. Each call copies the elements, and a null
        // element throws NullPointerException("element").
        List<SiteInfo> newValue = createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                newValue,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object with elements that replace the content of {@link Site#information() information}.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param elements An iterable of information elements to set
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withInformation(Iterable<? extends SiteInfo> elements) {
        // This returns this only when the exact list instance held by this object is passed back.
        // A list with equal contents is still copied.
        if (this.information == elements) return this;
        // Copying first means later changes to the caller's iterable cannot reach this instance.
        List<SiteInfo> newValue = createUnmodifiableList(false, createSafeList(elements, true, false));
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                newValue,
                this.website,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Site#website() website} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for website
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSite withWebsite(URI value) {
        @Nullable URI newValue = Objects.requireNonNull(value, "website");
        if (this.website == newValue) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                newValue,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Site#website() website} attribute.
     * A shallow reference equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for website
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withWebsite(Optional<? extends URI> optional) {
        @Nullable URI value = optional.orElse(null);
        if (this.website == value) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                value,
                this.phoneNumber,
                this.email);
    }

    /**
     * Copy the current immutable object by setting a present value for the optional {@link Site#phoneNumber() phoneNumber} attribute.
     * A value strict equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value The value for phoneNumber
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withPhoneNumber(String value) {
        @Nullable String newValue = Objects.requireNonNull(value, "phoneNumber");
        if (Objects.equals(this.phoneNumber, newValue)) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                newValue,
                this.email);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Site#phoneNumber() phoneNumber} attribute.
     * An equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for phoneNumber
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withPhoneNumber(Optional<String> optional) {
        @Nullable String value = optional.orElse(null);
        if (Objects.equals(this.phoneNumber, value)) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                value,
                this.email);
    }

    /**
     * Copy the current immutable object by setting a present value for the optional {@link Site#email() email} attribute.
     * A value strict equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value The value for email
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withEmail(String value) {
        @Nullable String newValue = Objects.requireNonNull(value, "email");
        if (Objects.equals(this.email, newValue)) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                newValue);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Site#email() email} attribute.
     * An equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for email
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSite withEmail(Optional<String> optional) {
        @Nullable String value = optional.orElse(null);
        if (Objects.equals(this.email, value)) return this;
        return new ImmutableSite(
                this.id,
                this.name,
                this.createdBy,
                this.colour,
                this.longitude,
                this.latitude,
                this.radius,
                this.passBackground,
                this.created,
                this.updated,
                this.googlePlaceId,
                this.address,
                this.timezone,
                this.information,
                this.website,
                this.phoneNumber,
                value);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableSite} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        // Only ImmutableSite instances can be equal. Another Site implementation holding the same
        // values is never equal to this one.
        if (this == another) return true;
        return another instanceof ImmutableSite
                && equalTo((ImmutableSite) another);
    }

    private boolean equalTo(ImmutableSite another) {
        // Required fields are compared with equals() directly, since they are never null. Nullable
        // fields go through Objects.equals. For the Double fields this means NaN equals NaN, while
        // 0.0 and -0.0 are different.
        return id.equals(another.id)
                && name.equals(another.name)
                && Objects.equals(createdBy, another.createdBy)
                && colour.equals(another.colour)
                && Objects.equals(longitude, another.longitude)
                && Objects.equals(latitude, another.latitude)
                && Objects.equals(radius, another.radius)
                && Objects.equals(passBackground, another.passBackground)
                && created.equals(another.created)
                && updated.equals(another.updated)
                && Objects.equals(googlePlaceId, another.googlePlaceId)
                && Objects.equals(address, another.address)
                && Objects.equals(timezone, another.timezone)
                && information.equals(another.information)
                && Objects.equals(website, another.website)
                && Objects.equals(phoneNumber, another.phoneNumber)
                && Objects.equals(email, another.email);
    }

    /**
     * Computes a hash code from attributes: {@code id}, {@code name}, {@code createdBy}, {@code colour}, {@code longitude}, {@code latitude}, {@code radius}, {@code passBackground}, {@code created}, {@code updated}, {@code googlePlaceId}, {@code address}, {@code timezone}, {@code information}, {@code website}, {@code phoneNumber}, {@code email}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // This is a 33-multiplier hash: h += (h << 5) + x is the same as h = h * 33 + x, and it
        // wraps silently on int overflow. Fields are folded in declaration order, so reordering
        // them changes every hash. Every field compared in equalTo must also appear here.
        int h = 5381;
        h += (h << 5) + id.hashCode();
        h += (h << 5) + name.hashCode();
        h += (h << 5) + Objects.hashCode(createdBy);
        h += (h << 5) + colour.hashCode();
        h += (h << 5) + Objects.hashCode(longitude);
        h += (h << 5) + Objects.hashCode(latitude);
        h += (h << 5) + Objects.hashCode(radius);
        h += (h << 5) + Objects.hashCode(passBackground);
        h += (h << 5) + created.hashCode();
        h += (h << 5) + updated.hashCode();
        h += (h << 5) + Objects.hashCode(googlePlaceId);
        h += (h << 5) + Objects.hashCode(address);
        h += (h << 5) + Objects.hashCode(timezone);
        h += (h << 5) + information.hashCode();
        h += (h << 5) + Objects.hashCode(website);
        h += (h << 5) + Objects.hashCode(phoneNumber);
        h += (h << 5) + Objects.hashCode(email);
        return h;
    }

    /**
     * Prints the immutable value {@code Site} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Site{");
        builder.append("id=").append(id);
        builder.append(", name=").append(name);
        // Absent optional attributes are left out of the output entirely, not printed as null.
        if (createdBy != null) {
            builder.append(", ").append("createdBy=").append(createdBy);
        }
        builder.append(", colour=").append(colour);
        if (longitude != null) {
            builder.append(", ").append("longitude=").append(longitude);
        }
        if (latitude != null) {
            builder.append(", ").append("latitude=").append(latitude);
        }
        if (radius != null) {
            builder.append(", ").append("radius=").append(radius);
        }
        if (passBackground != null) {
            builder.append(", ").append("passBackground=").append(passBackground);
        }
        builder.append(", ").append("created=").append(created);
        builder.append(", ").append("updated=").append(updated);
        if (googlePlaceId != null) {
            builder.append(", ").append("googlePlaceId=").append(googlePlaceId);
        }
        if (address != null) {
            builder.append(", ").append("address=").append(address);
        }
        if (timezone != null) {
            builder.append(", ").append("timezone=").append(timezone);
        }
        // Information is always printed, even when empty, because the list is never null.
        builder.append(", ").append("information=").append(information);
        if (website != null) {
            builder.append(", ").append("website=").append(website);
        }
        if (phoneNumber != null) {
            builder.append(", ").append("phoneNumber=").append(phoneNumber);
        }
        if (email != null) {
            builder.append(", ").append("email=").append(email);
        }
        return builder.append("}").toString();
    }

    /**
     * @deprecated Do not use this factory method, for use by Jackson only.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    @Deprecated
    static ImmutableSite fromJson(Json json) {
        // Jackson fills a Json holder first, and the builder then enforces the rules. A JSON
        // object that omits id, name, colour, created or updated fails in build() with
        // IllegalStateException.
        Builder builder = builder();
        if (json.id != null) {
            builder.id(json.id);
        }
        if (json.name != null) {
            builder.name(json.name);
        }
        // Optional fields in Json start as Optional.empty(). A null check only matters when a
        // setter was handed null, and in that case the attribute is left unset.
        if (json.createdBy != null) {
            builder.createdBy(json.createdBy);
        }
        if (json.colour != null) {
            builder.colour(json.colour);
        }
        if (json.longitude != null) {
            builder.longitude(json.longitude);
        }
        if (json.latitude != null) {
            builder.latitude(json.latitude);
        }
        if (json.radius != null) {
            builder.radius(json.radius);
        }
        if (json.passBackground != null) {
            builder.passBackground(json.passBackground);
        }
        if (json.created != null) {
            builder.created(json.created);
        }
        if (json.updated != null) {
            builder.updated(json.updated);
        }
        if (json.googlePlaceId != null) {
            builder.googlePlaceId(json.googlePlaceId);
        }
        if (json.address != null) {
            builder.address(json.address);
        }
        if (json.timezone != null) {
            builder.timezone(json.timezone);
        }
        // The list from JSON is appended element by element, so a null element in the array throws
        // NullPointerException.
        if (json.information != null) {
            builder.addAllInformation(json.information);
        }
        if (json.website != null) {
            builder.website(json.website);
        }
        if (json.phoneNumber != null) {
            builder.phoneNumber(json.phoneNumber);
        }
        if (json.email != null) {
            builder.email(json.email);
        }
        return builder.build();
    }

    /**
     * With field visibility NONE, Jackson binds only through the annotated setters and never
     * writes these fields directly.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonDeserialize
    @Deprecated
    static final class Json implements Site {
        /**
         * Required fields stay null until their setter runs. fromJson treats null as "not
         * supplied".
         */
        @Nullable UUID id;
        @Nullable String name;
        @Nullable Optional<UUID> createdBy = Optional.empty();
        @Nullable String colour;
        @Nullable Optional<Double> longitude = Optional.empty();
        @Nullable Optional<Double> latitude = Optional.empty();
        @Nullable Optional<Integer> radius = Optional.empty();
        @Nullable Optional<URI> passBackground = Optional.empty();
        @Nullable Instant created;
        @Nullable Instant updated;
        @Nullable Optional<String> googlePlaceId = Optional.empty();
        @Nullable Optional<String> address = Optional.empty();
        @Nullable Optional<ZoneId> timezone = Optional.empty();
        /**
         * The information field defaults to an empty list, so a missing "information" key produces
         * an empty list in the result.
         */
        @Nullable List<SiteInfo> information = Collections.emptyList();
        @Nullable Optional<URI> website = Optional.empty();
        @Nullable Optional<String> phoneNumber = Optional.empty();
        @Nullable Optional<String> email = Optional.empty();
        @JsonProperty("id")
        public void setId(UUID id) {
            this.id = id;
        }
        @JsonProperty("name")
        public void setName(String name) {
            this.name = name;
        }
        @JsonProperty("createdBy")
        public void setCreatedBy(Optional<UUID> createdBy) {
            this.createdBy = createdBy;
        }
        @JsonProperty("colour")
        public void setColour(String colour) {
            this.colour = colour;
        }
        @JsonProperty("longitude")
        public void setLongitude(Optional<Double> longitude) {
            this.longitude = longitude;
        }
        @JsonProperty("latitude")
        public void setLatitude(Optional<Double> latitude) {
            this.latitude = latitude;
        }
        @JsonProperty("radius")
        public void setRadius(Optional<Integer> radius) {
            this.radius = radius;
        }
        @JsonProperty("passBackground")
        public void setPassBackground(Optional<URI> passBackground) {
            this.passBackground = passBackground;
        }
        @JsonProperty("created")
        @JsonDeserialize(using = InstantSecondDeserializer.class)
        @JsonSerialize(using = InstantSecondSerializer.class)
        public void setCreated(Instant created) {
            this.created = created;
        }
        @JsonProperty("updated")
        @JsonDeserialize(using = InstantSecondDeserializer.class)
        @JsonSerialize(using = InstantSecondSerializer.class)
        public void setUpdated(Instant updated) {
            this.updated = updated;
        }
        @JsonProperty("googlePlaceId")
        public void setGooglePlaceId(Optional<String> googlePlaceId) {
            this.googlePlaceId = googlePlaceId;
        }
        @JsonProperty("address")
        public void setAddress(Optional<String> address) {
            this.address = address;
        }
        @JsonProperty("timezone")
        public void setTimezone(Optional<ZoneId> timezone) {
            this.timezone = timezone;
        }
        @JsonProperty("information")
        public void setInformation(List<SiteInfo> information) {
            this.information = information;
        }
        @JsonProperty("website")
        public void setWebsite(Optional<URI> website) {
            this.website = website;
        }
        @JsonProperty("phoneNumber")
        public void setPhoneNumber(Optional<String> phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
        @JsonProperty("email")
        public void setEmail(Optional<String> email) {
            this.email = email;
        }
        /**
         * Json implements Site only so its annotations line up with the interface. Every accessor
         * throws, and nothing reads it as a Site.
         */
        @Override
        public UUID id() { throw new UnsupportedOperationException(); }
        @Override
        public String name() { throw new UnsupportedOperationException(); }
        @Override
        public Optional<UUID> createdBy() { throw new UnsupportedOperationException(); }
        @Override
        public String colour() { throw new UnsupportedOperationException(); }
        @Override
        public Optional<Double> longitude() { throw new UnsupportedOperationException(); }
        @Override
        public Optional<Double> latitude() { throw new UnsupportedOperationException(); }
        @Override
        public Optional<Integer> radius() { throw new UnsupportedOperationException(); }
        @Override
        public Optional<URI> passBackground() { throw new UnsupportedOperationException(); }
        @Override
        public Instant created() { throw new UnsupportedOperationException(); }
        @Override
        public Instant updated() { throw new UnsupportedOperationException(); }
        @Override
        public Optional<String> googlePlaceId() { throw new UnsupportedOperationException(); }
        @Override
        public Optional<String> address() { throw new UnsupportedOperationException(); }
        @Override
        public Optional<ZoneId> timezone() { throw new UnsupportedOperationException(); }
        @Override
        public List<SiteInfo> information() { throw new UnsupportedOperationException(); }
        @Override
        public Optional<URI> website() { throw new UnsupportedOperationException(); }
        @Override
        public Optional<String> phoneNumber() { throw new UnsupportedOperationException(); }
        @Override
        public Optional<String> email() { throw new UnsupportedOperationException(); }
    }

    /**
     * Creates an immutable copy of a {@link Site} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable Site instance
     */
    public static ImmutableSite copyOf(Site instance) {
        // An ImmutableSite is returned unchanged, not copied. Any other Site is rebuilt through
        // the builder, and a missing required value throws IllegalStateException.
        if (instance instanceof ImmutableSite) {
            return (ImmutableSite) instance;
        }
        return ImmutableSite.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a new builder for {@link ImmutableSite ImmutableSite}.
     * <pre>
     * ImmutableSite.builder()
     *    .id(UUID) // required {@link Site#id() id}
     *    .name(String) // required {@link Site#name() name}
     *    .createdBy(UUID) // optional {@link Site#createdBy() createdBy}
     *    .colour(String) // required {@link Site#colour() colour}
     *    .longitude(double) // optional {@link Site#longitude() longitude}
     *    .latitude(double) // optional {@link Site#latitude() latitude}
     *    .radius(int) // optional {@link Site#radius() radius}
     *    .passBackground(java.net.URI) // optional {@link Site#passBackground() passBackground}
     *    .created(java.time.Instant) // required {@link Site#created() created}
     *    .updated(java.time.Instant) // required {@link Site#updated() updated}
     *    .googlePlaceId(String) // optional {@link Site#googlePlaceId() googlePlaceId}
     *    .address(String) // optional {@link Site#address() address}
     *    .timezone(java.time.ZoneId) // optional {@link Site#timezone() timezone}
     *    .addInformation|addAllInformation(com.ellevex.sdk.dto.site.SiteInfo) // {@link Site#information() information} elements
     *    .website(java.net.URI) // optional {@link Site#website() website}
     *    .phoneNumber(String) // optional {@link Site#phoneNumber() phoneNumber}
     *    .email(String) // optional {@link Site#email() email}
     *    .build();
     * </pre>
     * @return A new ImmutableSite builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds instances of type {@link ImmutableSite ImmutableSite}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    public static final class Builder {
        /**
         * Each required attribute owns one bit. The bit is cleared when its setter runs, and
         * build() refuses to run while any bit is still set.
         */
        private static final long INIT_BIT_ID = 0x1L;
        private static final long INIT_BIT_NAME = 0x2L;
        private static final long INIT_BIT_COLOUR = 0x4L;
        private static final long INIT_BIT_CREATED = 0x8L;
        private static final long INIT_BIT_UPDATED = 0x10L;
        /**
         * 0x1f has all five required bits set (id, name, colour, created, updated). For example,
         * after only id() and name(), the value is 0x1f & ~0x1 & ~0x2 = 0x1c, so colour, created
         * and updated are reported missing.
         */
        private long initBits = 0x1fL;

        private @Nullable UUID id;
        private @Nullable String name;
        private @Nullable UUID createdBy;
        private @Nullable String colour;
        private @Nullable Double longitude;
        private @Nullable Double latitude;
        private @Nullable Integer radius;
        private @Nullable URI passBackground;
        private @Nullable Instant created;
        private @Nullable Instant updated;
        private @Nullable String googlePlaceId;
        private @Nullable String address;
        private @Nullable ZoneId timezone;
        private List<SiteInfo> information = new ArrayList<SiteInfo>();
        private @Nullable URI website;
        private @Nullable String phoneNumber;
        private @Nullable String email;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code Site} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * Collection elements and entries will be added, not replaced.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(Site instance) {
            // Required values are always overwritten. Optional values are overwritten only when
            // present, so an absent optional keeps whatever the builder already had. Information
            // elements are appended to existing ones.
            Objects.requireNonNull(instance, "instance");
            id(instance.id());
            name(instance.name());
            Optional<UUID> createdByOptional = instance.createdBy();
            if (createdByOptional.isPresent()) {
                createdBy(createdByOptional);
            }
            colour(instance.colour());
            Optional<Double> longitudeOptional = instance.longitude();
            if (longitudeOptional.isPresent()) {
                longitude(longitudeOptional);
            }
            Optional<Double> latitudeOptional = instance.latitude();
            if (latitudeOptional.isPresent()) {
                latitude(latitudeOptional);
            }
            Optional<Integer> radiusOptional = instance.radius();
            if (radiusOptional.isPresent()) {
                radius(radiusOptional);
            }
            Optional<URI> passBackgroundOptional = instance.passBackground();
            if (passBackgroundOptional.isPresent()) {
                passBackground(passBackgroundOptional);
            }
            created(instance.created());
            updated(instance.updated());
            Optional<String> googlePlaceIdOptional = instance.googlePlaceId();
            if (googlePlaceIdOptional.isPresent()) {
                googlePlaceId(googlePlaceIdOptional);
            }
            Optional<String> addressOptional = instance.address();
            if (addressOptional.isPresent()) {
                address(addressOptional);
            }
            Optional<ZoneId> timezoneOptional = instance.timezone();
            if (timezoneOptional.isPresent()) {
                timezone(timezoneOptional);
            }
            // Appending means calling from() twice with the same instance duplicates every
            // information element.
            addAllInformation(instance.information());
            Optional<URI> websiteOptional = instance.website();
            if (websiteOptional.isPresent()) {
                website(websiteOptional);
            }
            Optional<String> phoneNumberOptional = instance.phoneNumber();
            if (phoneNumberOptional.isPresent()) {
                phoneNumber(phoneNumberOptional);
            }
            Optional<String> emailOptional = instance.email();
            if (emailOptional.isPresent()) {
                email(emailOptional);
            }
            return this;
        }

        /**
         * Initializes the value for the {@link Site#id() id} attribute.
         * @param id The value for id 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("id")
        public final Builder id(UUID id) {
            // A null id throws before the init bit is cleared, so a failed call leaves id reported
            // as missing.
            this.id = Objects.requireNonNull(id, "id");
            initBits &= ~INIT_BIT_ID;
            return this;
        }

        /**
         * Initializes the value for the {@link Site#name() name} attribute.
         * @param name The value for name 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("name")
        public final Builder name(String name) {
            this.name = Objects.requireNonNull(name, "name");
            initBits &= ~INIT_BIT_NAME;
            return this;
        }

        /**
         * Initializes the value for the {@link Site#createdBy() createdBy} attribute.
         * @param createdBy The value for createdBy 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder createdBy(UUID createdBy) {
            // This overload never clears createdBy; only the Optional overload can.
            this.createdBy = Objects.requireNonNull(createdBy, "createdBy");
            return this;
        }

        /**
         * Initializes the optional value {@link Site#createdBy() createdBy} to createdBy.
         * @param createdBy The value for createdBy
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("createdBy")
        public final Builder createdBy(Optional<? extends UUID> createdBy) {
            // An empty Optional resets createdBy to absent, including a value set earlier.
            this.createdBy = createdBy.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Site#colour() colour} attribute.
         * @param colour The value for colour 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("colour")
        public final Builder colour(String colour) {
            this.colour = Objects.requireNonNull(colour, "colour");
            initBits &= ~INIT_BIT_COLOUR;
            return this;
        }

        /**
         * Initializes the optional value {@link Site#longitude() longitude} to longitude.
         * @param longitude The value for longitude
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder longitude(double longitude) {
            // The primitive overload always makes longitude present. Clear it with the Optional
            // overload instead.
            this.longitude = longitude;
            return this;
        }

        /**
         * Initializes the optional value {@link Site#longitude() longitude} to longitude.
         * @param longitude The value for longitude
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("longitude")
        public final Builder longitude(Optional<Double> longitude) {
            // An empty Optional resets longitude to absent.
            this.longitude = longitude.orElse(null);
            return this;
        }

        /**
         * Initializes the optional value {@link Site#latitude() latitude} to latitude.
         * @param latitude The value for latitude
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        /**
         * Initializes the optional value {@link Site#latitude() latitude} to latitude.
         * @param latitude The value for latitude
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("latitude")
        public final Builder latitude(Optional<Double> latitude) {
            // An empty Optional resets latitude to absent.
            this.latitude = latitude.orElse(null);
            return this;
        }

        /**
         * Initializes the optional value {@link Site#radius() radius} to radius.
         * @param radius The value for radius
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        /**
         * Initializes the optional value {@link Site#radius() radius} to radius.
         * @param radius The value for radius
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("radius")
        public final Builder radius(Optional<Integer> radius) {
            // An empty Optional resets radius to absent.
            this.radius = radius.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Site#passBackground() passBackground} attribute.
         * @param passBackground The value for passBackground 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder passBackground(URI passBackground) {
            this.passBackground = Objects.requireNonNull(passBackground, "passBackground");
            return this;
        }

        /**
         * Initializes the optional value {@link Site#passBackground() passBackground} to passBackground.
         * @param passBackground The value for passBackground
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("passBackground")
        public final Builder passBackground(Optional<? extends URI> passBackground) {
            // An empty Optional resets passBackground to absent.
            this.passBackground = passBackground.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Site#created() created} attribute.
         * @param created The value for created 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("created")
        @JsonDeserialize(using = InstantSecondDeserializer.class)
        @JsonSerialize(using = InstantSecondSerializer.class)
        public final Builder created(Instant created) {
            this.created = Objects.requireNonNull(created, "created");
            initBits &= ~INIT_BIT_CREATED;
            return this;
        }

        /**
         * Initializes the value for the {@link Site#updated() updated} attribute.
         * @param updated The value for updated 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("updated")
        @JsonDeserialize(using = InstantSecondDeserializer.class)
        @JsonSerialize(using = InstantSecondSerializer.class)
        public final Builder updated(Instant updated) {
            this.updated = Objects.requireNonNull(updated, "updated");
            initBits &= ~INIT_BIT_UPDATED;
            return this;
        }

        /**
         * Initializes the optional value {@link Site#googlePlaceId() googlePlaceId} to googlePlaceId.
         * @param googlePlaceId The value for googlePlaceId
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder googlePlaceId(String googlePlaceId) {
            this.googlePlaceId = Objects.requireNonNull(googlePlaceId, "googlePlaceId");
            return this;
        }

        /**
         * Initializes the optional value {@link Site#googlePlaceId() googlePlaceId} to googlePlaceId.
         * @param googlePlaceId The value for googlePlaceId
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("googlePlaceId")
        public final Builder googlePlaceId(Optional<String> googlePlaceId) {
            // An empty Optional resets googlePlaceId to absent.
            this.googlePlaceId = googlePlaceId.orElse(null);
            return this;
        }

        /**
         * Initializes the optional value {@link Site#address() address} to address.
         * @param address The value for address
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder address(String address) {
            this.address = Objects.requireNonNull(address, "address");
            return this;
        }

        /**
         * Initializes the optional value {@link Site#address() address} to address.
         * @param address The value for address
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("address")
        public final Builder address(Optional<String> address) {
            this.address = address.orElse(null);
            return this;
        }

        /**
         * Initializes the optional value {@link Site#timezone() timezone} to timezone.
         * @param timezone The value for timezone
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder timezone(ZoneId timezone) {
            this.timezone = Objects.requireNonNull(timezone, "timezone");
            return this;
        }

        /**
         * Initializes the optional value {@link Site#timezone() timezone} to timezone.
         * @param timezone The value for timezone
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("timezone")
        public final Builder timezone(Optional<? extends ZoneId> timezone) {
            this.timezone = timezone.orElse(null);
            return this;
        }

        /**
         * Adds one element to {@link Site#information() information} list.
         * @param element A information element
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addInformation(SiteInfo element) {
            // Adding never replaces: duplicates are kept, and order is the order of the add calls.
            this.information.add(Objects.requireNonNull(element, "information element"));
            return this;
        }

        /**
         * Adds elements to {@link Site#information() information} list.
         * @param elements An array of information elements
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addInformation(SiteInfo... elements) {
            // Elements are added one at a time. If a later element is null, the earlier ones have
            // already been added when the NullPointerException is thrown.
            for (SiteInfo element : elements) {
                this.information.add(Objects.requireNonNull(element, "information element"));
            }
            return this;
        }


        /**
         * Sets or replaces all elements for {@link Site#information() information} list.
         * @param elements An iterable of information elements
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("information")
        public final Builder information(Iterable<? extends SiteInfo> elements) {
            // The list is cleared before the new elements are added. If an element is null, the
            // builder is left holding only the elements before it.
            this.information.clear();
            return addAllInformation(elements);
        }

        /**
         * Adds elements to {@link Site#information() information} list.
         * @param elements An iterable of information elements
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addAllInformation(Iterable<? extends SiteInfo> elements) {
            // This appends to the existing elements. A null element throws after the elements
            // before it have been added.
            for (SiteInfo element : elements) {
                this.information.add(Objects.requireNonNull(element, "information element"));
            }
            return this;
        }

        /**
         * Initializes the value for the {@link Site#website() website} attribute.
         * @param website The value for website 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder website(URI website) {
            this.website = Objects.requireNonNull(website, "website");
            return this;
        }

        /**
         * Initializes the optional value {@link Site#website() website} to website.
         * @param website The value for website
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("website")
        public final Builder website(Optional<? extends URI> website) {
            this.website = website.orElse(null);
            return this;
        }

        /**
         * Initializes the optional value {@link Site#phoneNumber() phoneNumber} to phoneNumber.
         * @param phoneNumber The value for phoneNumber
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder phoneNumber(String phoneNumber) {
            this.phoneNumber = Objects.requireNonNull(phoneNumber, "phoneNumber");
            return this;
        }

        /**
         * Initializes the optional value {@link Site#phoneNumber() phoneNumber} to phoneNumber.
         * @param phoneNumber The value for phoneNumber
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("phoneNumber")
        public final Builder phoneNumber(Optional<String> phoneNumber) {
            this.phoneNumber = phoneNumber.orElse(null);
            return this;
        }

        /**
         * Initializes the optional value {@link Site#email() email} to email.
         * @param email The value for email
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder email(String email) {
            this.email = Objects.requireNonNull(email, "email");
            return this;
        }

        /**
         * Initializes the optional value {@link Site#email() email} to email.
         * @param email The value for email
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("email")
        public final Builder email(Optional<String> email) {
            // An empty Optional resets email to absent.
            this.email = email.orElse(null);
            return this;
        }

        /**
         * Builds a new {@link ImmutableSite ImmutableSite}.
         * @return An immutable instance of Site
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableSite build() {
            // A non-zero initBits means at least one required setter was never called. The
            // optional attributes and information have no bits, so leaving them unset never blocks
            // the build.
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableSite(
                    id,
                    name,
                    createdBy,
                    colour,
                    longitude,
                    latitude,
                    radius,
                    passBackground,
                    created,
                    updated,
                    googlePlaceId,
                    address,
                    timezone,
                    createUnmodifiableList(true, information),
                    website,
                    phoneNumber,
                    email);
        }

        /**
         * Only required attributes whose bits are still set are listed, in a fixed order. With all
         * five missing, the message ends with [id, name, colour, created, updated].
         */
        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<String>();
            if ((initBits & INIT_BIT_ID) != 0) attributes.add("id");
            if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
            if ((initBits & INIT_BIT_COLOUR) != 0) attributes.add("colour");
            if ((initBits & INIT_BIT_CREATED) != 0) attributes.add("created");
            if ((initBits & INIT_BIT_UPDATED) != 0) attributes.add("updated");
            return "Cannot build Site, some of required attributes are not set " + attributes;
        }
    }

    /**
     * This copies an iterable into a new list. With checkNulls it throws
     * NullPointerException("element") on the first null. With skipNulls, nulls are dropped before
     * that check, so checkNulls has no effect on them.
     */
    private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
        List<T> list;
        if (iterable instanceof Collection<?>) {
            int size = ((Collection<?>) iterable).size();
            // An empty collection returns the shared empty list at once, without allocating.
            if (size == 0) {
                return Collections.emptyList();
            }
            list = new ArrayList<T>();
        } else {
            list = new ArrayList<T>();
        }
        for (T element : iterable) {
            if (skipNulls && element == null) continue;
            if (checkNulls) {
                Objects.requireNonNull(element, "element");
            }
            list.add(element);
        }
        return list;
    }

    /**
     * When clone is false, the caller's list is wrapped without a copy. Callers pass false only
     * for a list they have just created and do not keep.
     */
    private static <T> List<T> createUnmodifiableList(boolean clone, List<T> list) {
        switch(list.size()) {
        // Empty and single-element lists become shared immutable lists. This skips the wrapper and
        // the backing array.
        case 0: return Collections.emptyList();
        case 1: return Collections.singletonList(list.get(0));
        default:
            if (clone) {
                return Collections.unmodifiableList(new ArrayList<T>(list));
            } else {
                // The backing array is trimmed because this list is kept for the life of the
                // instance.
                if (list instanceof ArrayList<?>) {
                    ((ArrayList<?>) list).trimToSize();
                }
                return Collections.unmodifiableList(list);
            }
        }
    }
}
