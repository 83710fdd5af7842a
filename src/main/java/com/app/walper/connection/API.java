/*
 * Retrofit declarations for the two server calls the details screen uses: a GET for one
 * wallpaper's details and a POST that sends a Rating as its JSON body.
 */
package com.app.walper.connection;

import com.app.walper.connection.response.ResponseRating;
import com.app.walper.connection.response.ResponseWallpaperDetails;
import com.app.walper.model.Rating;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface API {

    /**
     * The test expects eligible_viewed=1 the first time an id opens in a run and 0 on later opens.
     */
    @GET("services/getWallpaperDetails")
    Call<ResponseWallpaperDetails> getWallpaperDetails(
            @Query("id") Long id,
            @Query("device_id") String device_id,
            @Query("eligible_viewed") int eligibleViewed
    );

    @POST("services/submitRating")
    Call<ResponseRating> submitRating(@Body Rating rating);
}
