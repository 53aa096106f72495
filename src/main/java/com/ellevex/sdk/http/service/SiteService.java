/*
 * Declares one Retrofit call: a GET on site returning a list of sites.
 */
package com.ellevex.sdk.http.service;

import com.ellevex.sdk.dto.site.Site;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SiteService {

    @GET("site")
    Call<List<Site>> getSites();

}
