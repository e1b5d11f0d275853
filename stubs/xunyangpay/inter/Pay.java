/*
 * Stand-in for the payment SDK's interface (a billing service that is not rebuilt here). Only the
 * members PayManager calls.
 */
package xunyangpay.inter;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public interface Pay {
	void setPicUrl(String url);

	/** Charges price for name; true only when the player has paid. */
	boolean pay(MIDlet midlet, Displayable back, int price, String name, int currency);

	void exit(MIDlet midlet);

	void more(MIDlet midlet);

	void gameStart();
}
