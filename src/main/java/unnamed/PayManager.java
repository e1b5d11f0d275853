/*
 * Wraps a payment object taken once from a factory and tracks whether the one-time unlock,
 * purchase kind 1, has been bought. setup must run before any purchase, because it stores the
 * midlet and screen that every payment call passes on, loads the saved unlock flag and signals the
 * game start. A successful unlock is written to a record store so later sessions skip payment. The
 * static payEnabled flag bypasses payment entirely.
 */
package unnamed;

import com.db.DBAgameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import xunyang.PayFactory;

import xunyangpay.inter.Pay;

public class PayManager {
    private static PayManager instance;

    private Pay payment;

    private MIDlet midlet;

    private Displayable displayable;

    public byte payType;

    public static boolean payEnabled = true;

    public boolean unlocked = false;

    /**
     * Lazy singleton; payment is assigned only here, so every method that uses payment depends on
     * getInstance having created the instance.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
            instance.payment = PayFactory.getPay();
        }
        return instance;
    }

    public void setup(DBAgameMidlet midlet, Displayable displayable) {
        this.midlet = midlet;
        this.displayable = displayable;
        payment.setPicUrl("/xunyanlogo.png");
        loadRecord();
        startGame();
    }

    /**
     * Returns true without paying when payEnabled is off, and without charging again once
     * unlocked. Any kind other than 1 prints a message and returns false.
     */
    public boolean purchase(byte kind) {
        if (!payEnabled) {
            return true;
        }
        payType = kind;
        boolean success = false;
        switch (kind) {
        case 1:
            if (unlocked) {
                success = true;
            } else {
                success = doPay("\u6c38\u4e45\u6fc0\u6d3b\u6e38\u620f", 8, 0);
                // The unlock is saved only after the payment call reports success.
                if (success) {
                    unlocked = true;
                    saveRecord();
                }
            }
            break;

        default:
            System.out.println("\u9519\u8bef \u9519\u8bef");
            break;
        }
        return success;
    }

    private boolean doPay(String name, int price, int currency) {
        return payment.pay(midlet, displayable, price, name, currency);
    }

    public void exitGame() {
        payment.exit(midlet);
    }

    public void showMore() {
        payment.more(midlet);
    }

    public void startGame() {
        payment.gameStart();
    }

    /**
     * Stores one boolean. The store is opened (which creates it if needed), closed, deleted and
     * recreated, so the new record is the only one and gets ID 1, which loadRecord reads. If
     * saving fails, the error is printed and unlocked stays true in memory only.
     */
    private void saveRecord() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(unlocked);
            RecordStore store = RecordStore.openRecordStore("sotSMSGame", true);
            store.closeRecordStore();
            RecordStore.deleteRecordStore("sotSMSGame");
            store = RecordStore.openRecordStore("sotSMSGame", true);
            byte[] data = byteArrayOutputStream.toByteArray();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            byteArrayOutputStream.close();
            dataOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty store leaves unlocked at false; otherwise the first boolean of record 1 is read. On
     * an error, the stack trace is printed and the flag keeps its earlier value.
     */
    private void loadRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore("sotSMSGame", true);
            if (store.getNumRecords() <= 0) {
                store.closeRecordStore();
                return;
            }
            byte[] data = store.getRecord(1);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            unlocked = dataInputStream.readBoolean();
            dataInputStream.close();
            byteArrayInputStream = null;
            dataInputStream = null;
            store.closeRecordStore();
            store = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
