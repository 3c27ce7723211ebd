// Stand-in for the offer wall SDK: see README.
package com.norromex;

public interface SMListener {
	void sMS(long remaining);
	void sMF(String error);
}
