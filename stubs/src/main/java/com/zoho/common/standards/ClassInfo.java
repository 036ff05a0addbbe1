// Stand-in for the host's class-layer annotation: the library's classes carry it, nothing reads it.
package com.zoho.common.standards;

public @interface ClassInfo {

	Layer layer();

	enum Layer {
		BUSINESS, PERSISTENCE, OTHERS
	}
}
