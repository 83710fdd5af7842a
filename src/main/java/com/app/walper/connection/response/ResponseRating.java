/*
 * Gson target for the submitRating reply: a status and the rating as stored.
 */
package com.app.walper.connection.response;

import com.app.walper.model.Rating;

public class ResponseRating {

    public String status;
    public Rating rating;
}
