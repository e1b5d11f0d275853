/*
 * Full-screen MIDP canvas that runs the game loop on its own thread and passes every paint, key
 * and pointer event to a single GameEngine built at 320x240. startThread launches run once, and
 * the loop then updates, repaints and throttles each frame to GameHost.frameDelay while the
 * midlet's bRunning flag stays true. When the flag clears, the loop calls the midlet's exit.
 * hideNotify pauses the engine and stops audio when the canvas loses the screen.
 */
package unnamed;

import com.db.DBAgameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
   private Thread gameThread;
   GameHost host;
   public static int screenWidth = 320;
   public static int screenHeight = 240;

   public GameCanvas(Display display) {
      this.host = new GameHost(screenWidth, screenHeight);
      PayManager.getInstance().setup(DBAgameMidlet.instance, this);
      this.setFullScreenMode(true);
   }

   public void run() {
      while(DBAgameMidlet.instance.bRunning) {
         long frameStart = System.currentTimeMillis();
         this.host.runFrame();
         // For a skipped frame the loop sleeps only frameDelay/100 ms with integer division (50
         // gives 0, 150 gives 1) and does not update fps.
         if (this.host.isRunning()) {
            try {
               Thread.sleep(GameHost.frameDelay / 100);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            this.repaint();
            // serviceRepaints returns only after the pending paint has finished, so the next
            // update cannot run during drawing.
            this.serviceRepaints();
         } else {
            this.repaint();
            this.serviceRepaints();
            long elapsed = System.currentTimeMillis() - frameStart;
            // The loop sleeps only the rest of the budget: with frameDelay 66 and a 20 ms frame,
            // it sleeps 46 ms.
            if (elapsed < GameHost.frameDelay) {
               try {
                  Thread.sleep(GameHost.frameDelay - elapsed);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }

            elapsed = System.currentTimeMillis() - frameStart;
            // fps is measured over the whole iteration, including the sleep, so a 66 ms iteration
            // gives 15.
            GameHost.fps = 1000 / (int)elapsed;
         }
      }

      DBAgameMidlet.instance.exit();
   }

   protected void pointerPressed(int x, int y) {
      this.host.onPointer(x, y);
   }

   protected void pointerReleased(int x, int y) {
      this.host.onPointerUp(x, y);
   }

   protected void keyPressed(int keyCode) {
      this.host.onKeyPressed(keyCode);
   }

   protected void keyReleased(int keyCode) {
      this.host.onKeyReleased(keyCode);
   }

   protected void paint(Graphics graphics) {
      this.host.paint(graphics);
   }

   public void startThread() {
      // This null check means repeated calls never start a second loop thread.
      if (this.gameThread == null) {
         this.gameThread = new Thread(this);
         this.gameThread.start();
      }

   }

   protected void hideNotify() {
      GameHost.paused = true;
      if (MidiPlayer.soundEnabled) {
         GameEngine.getInstance().stopMusic();
      }

   }

   protected void showNotify() {
   }
}
