/*
 * Declares two callbacks, each taking one int: a timing and a jiaodu.
 */
package com.rensadex.thome;

public interface SetCircleTiming {
	/*圆弧视图接口*/
	 public void getCircleTiming(int Timing);
	 public  void getCirclejiaodu(int jiaodu);
}
