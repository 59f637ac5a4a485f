/*
 * Adds the cart to the base code and message; the cart stays null whenever the reply has no cart
 * key, so check isSuccess first.
 */
package com.dalravo.greenlight.objects.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.objects.Cart;
import com.dalravo.greenlight.objects.CodeResponse;

public class CartResponse extends CodeResponse {

    @SerializedName("cart")
    @Expose
    private Cart cart;

    public Cart getCart() {
        return cart;
    }
}
