package com.braterix.wifi.sdk.lib.util;

import www.yiba.com.wifisdk.utils.JsonTools;

/**
 * The SDK's name for JsonTools (parseArray, listToJson).
 */
public class JsonTool extends JsonTools {
}
