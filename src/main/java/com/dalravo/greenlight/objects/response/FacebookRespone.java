package com.dalravo.greenlight.objects.response;

import com.dalravo.greenlight.objects.CodeResponse;

/**
 * Returned only by FacebookApiInterface, which nothing uses yet.
 */
public class FacebookRespone extends CodeResponse {
}
