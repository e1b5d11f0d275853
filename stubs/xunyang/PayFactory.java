/*
 * Stand-in for the payment SDK's factory (a billing service that is not rebuilt here). The Pay it
 * hands out never charges and always answers unpaid; it sends no message and opens no page.
 */
package xunyang;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import xunyangpay.inter.Pay;

public class PayFactory {

	public static Pay getPay() {
		return new Pay() {
			public void setPicUrl(String url) {
			}

			public boolean pay(MIDlet midlet, Displayable back, int price, String name, int currency) {
				System.out.println("pay stand-in: unpaid (" + name + ", " + price + ")");
				return false;
			}

			public void exit(MIDlet midlet) {
			}

			public void more(MIDlet midlet) {
			}

			public void gameStart() {
			}
		};
	}
}
