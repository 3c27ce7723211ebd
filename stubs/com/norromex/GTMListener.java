// Stand-in for the offer wall SDK: see README.
package com.norromex;

public interface GTMListener {
	void gTMS(String currency, long total);
	void gTMF(String error);
}
