/*
 * Describes a site as an interface whose JSON form goes through ImmutableSite. It covers identity,
 * appearance, location, timestamps, information entries and contact details. Values that may be
 * missing use Optional. The id, name, colour, created, updated and information values are declared
 * without it.
 */
package com.ellevex.sdk.dto.site;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.net.URI;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * A site the caller can see. Jackson reads and writes it as ImmutableSite, and unknown fields are
 * ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(as = ImmutableSite.class)
@JsonDeserialize(as = ImmutableSite.class)
public interface Site {

    UUID id();

    String name();

    Optional<UUID> createdBy();

    String colour();

    /**
     * Longitude, latitude and radius are separate Optionals, and nothing here requires them to
     * appear together.
     */
    Optional<Double> longitude();

    Optional<Double> latitude();

    Optional<Integer> radius();

    Optional<URI> passBackground();

    Instant created();

    Instant updated();

    Optional<String> googlePlaceId();

    Optional<String> address();

    Optional<ZoneId> timezone();

    List<SiteInfo> information();

    Optional<URI> website();

    Optional<String> phoneNumber();

    Optional<String> email();

}
