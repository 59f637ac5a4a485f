package com.dalravo.greenlight.objects.response;

import com.dalravo.greenlight.objects.CodeResponse;

/**
 * Answer of verifyZipCode; only code and message are read.
 */
public class LocationResponse extends CodeResponse {
}
