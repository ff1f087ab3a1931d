// Stand-in for the Umeng update SDK's answer.
package com.umeng.update;

public class UpdateResponse {
}
