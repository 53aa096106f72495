/*
 * Describes a site as an optional icon and a required text, with Jackson reading and writing it as
 * ImmutableSiteInfo and ignoring unknown JSON properties.
 */
package com.ellevex.sdk.dto.site;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Optional;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(as = ImmutableSiteInfo.class)
@JsonSerialize(as = ImmutableSiteInfo.class)
public interface SiteInfo {
    Optional<String> icon();

    String text();
}
