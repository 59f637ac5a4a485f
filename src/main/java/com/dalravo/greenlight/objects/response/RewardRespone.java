package com.dalravo.greenlight.objects.response;

import com.dalravo.greenlight.objects.CodeResponse;

/**
 * Returned only by getListRewards, which nothing calls yet.
 */
public class RewardRespone extends CodeResponse {
}
