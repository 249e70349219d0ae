// Stand-in for the Facebook SDK's Response: what a stand-in Graph API Request answers, a
// GraphObject or an error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;
	private final String erro;

	Response(GraphObject graphObject, String erro) {
		this.graphObject = graphObject;
		this.erro = erro;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + (graphObject == null ? null : graphObject.getInnerJSONObject())
				+ ", error: " + erro + "}";
	}
}
