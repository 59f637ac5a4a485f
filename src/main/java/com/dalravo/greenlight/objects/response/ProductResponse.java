package com.dalravo.greenlight.objects.response;

import com.dalravo.greenlight.objects.CodeResponse;

/**
 * Returned only by getListDeals/getListProducts, which nothing calls yet.
 */
public class ProductResponse extends CodeResponse {
}
