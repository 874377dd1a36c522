/*
 * Gson target for the login reply; the token field takes the JSON key token.
 */
package com.briterex.batteryaddon.license;

import com.google.gson.annotations.SerializedName;

class TokenResponse {
    @SerializedName("token")
    public String token;
}
