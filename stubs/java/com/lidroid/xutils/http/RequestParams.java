// Replacement for the xUtils 2.x HTTP client: the parameters of one request, text fields and
// files, in the order they were added.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestParams {

	/** One parameter: a name with either a text value or a file. */
	public static class Parameter {
		public final String name;
		public final String value;
		public final File file;

		Parameter(String name, String value, File file) {
			this.name = name;
			this.value = value;
			this.file = file;
		}
	}

	private final List<Parameter> bodyParameters = new ArrayList<Parameter>();

	public void addBodyParameter(String name, String value) {
		bodyParameters.add(new Parameter(name, value, null));
	}

	public void addBodyParameter(String name, File file) {
		bodyParameters.add(new Parameter(name, null, file));
	}

	public List<Parameter> getBodyParameters() {
		return Collections.unmodifiableList(bodyParameters);
	}

	/** True when a file was added, so the body must be sent as multipart/form-data. */
	public boolean hasFiles() {
		for (Parameter parameter : bodyParameters) {
			if (parameter.file != null) {
				return true;
			}
		}
		return false;
	}
}
