// Stand-in for the Facebook SDK's HttpMethod: the method of a Graph API Request.
package com.facebook;

public enum HttpMethod {
	GET
}
