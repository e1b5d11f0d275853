/*
 * Holds one loaded sprite sheet with the current action and frame index and draws frames at screen
 * positions offset by the map origin. setAction picks an action; then either nextFrame advances
 * and paint or paintAt draws, or one draw method paints and advances in a single call. drawOnce
 * and drawStep report whether frames remain, drawSequence sets finished, and drawCycle loops.
 * frameIndex indexes actions[action].values to find the frame id passed to paintFrame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Wraps one SpriteSheet with the current action and frame cursor and draws it; the sprite is null
 * until loadSprite runs and again after reset or release.
 */
public class SpriteAnimation{

    public boolean visible;

    public int id;
    public SpriteSheet sprite;


    /**
     * Index into sprite.actions; frameIndex is the position within that action and frameId the
     * frame looked up from it.
     */
    public byte action;
    public int frameId;
    public byte frameIndex;



    public int boxX;//角色矩形框  boxX boxY 为左上角
    public int boxY;
    public int width;
    public int height;

    /**
     * Anchor used by paint, which treats it as the sprite's bottom centre.
     */
    public int posX;
    public int posY;

    /**
     * Set by drawSequence on the call that draws the last frame.
     */
    public boolean finished=false;

    public boolean stopped;

    public int tick;
    public int elapsed;

    public static boolean debugDraw;

    /**
     * Private counter behind advanceCounter.
     */
    private int counter;
    public String name;


    public SpriteAnimation(){

    }


    public SpriteAnimation(int id){
        this();
        this.id=id;
    }
    public SpriteAnimation(String sheetName, String[] imageNames){
        visible=true;
        stopped=false;
        loadSprite(sheetName, imageNames);
    }

    public SpriteAnimation(String sheetName, String imageName){
        visible=true;
        stopped=false;
        loadSprite(sheetName, new String[]{imageName});
    }

    public void loadSprite(String sheetName, String[] imageNames){
        // The full resource name is actionPath + sheetName + animExtension; width and height are
        // copied from the loaded sprite.
        sprite= SpriteSheet.loadFromResource(GameText.actionPath+sheetName+GameText.animExtension,imageNames);
        width=sprite.width;
        height=sprite.height;

    }


    /**
     * Restarts at frame 0 even when the same action is set again.
     */
    public void setAction(byte actionId){

            action=actionId;
            frameIndex=0;
            elapsed=0;

    }


    /**
     * Returns true on every interval-th call: with 3 it is true on calls 3, 6 and so on, and with
     * 1 on every call.
     */
    public boolean advanceCounter(int interval){
        counter++;
        if(counter>=interval){
            counter=0;
            return true;
        }
        return false;
    }


    /**
     * Advances one frame per call. With 4 frames it returns 1, 2, then -1 on reaching the last
     * frame, then 0 after wrapping.
     */
    public int nextFrame(){



        if(advanceCounter(1)){
            frameIndex++;
            if(frameIndex>=sprite.actions[action].count){
                frameIndex=0;
                return frameIndex;
            }
            else if(frameIndex>=sprite.actions[action].count-1){
                return -1;
            }

        }
        return frameIndex;
    }



    /**
     * Unlike release, this also returns action, frame and elapsed to 0.
     */
    public void reset(){
        if(sprite!=null){
            sprite.releaseImages();
            sprite=null;
        }

        action=0;
        frameIndex=0;
        elapsed=0;
    }

    public void release(){
        if(sprite!=null){
            sprite.releaseImages();
            sprite=null;
        }

    }






    /**
     * Adds the map's origin to the screen position; any failed lookup or draw is printed and the
     * frame is skipped.
     */
    public void paintAt(Graphics g, int screenX, int screenY){
        if(!visible){
            return;
        }

        if(sprite!=null){

            try{
                frameId=sprite.actions[action].values[frameIndex];
                this.sprite.paintFrame(g, frameId, screenX+GameWorld.getInstance().map.originX, screenY+GameWorld.getInstance().map.originY
                );


                if(debugDraw){






                    g.setColor(0xffff);//角色矩形框
                    // The box outline uses map coordinates minus the camera, while the three frame
                    // rectangles below are placed relative to the screen position.
                    g.drawRect(this.boxX -GameWorld.cameraX, this.boxY -GameWorld.cameraY,
                            width, height);


//角色碰撞
                    g.setColor(0x00ff00);
                    g.drawRect(screenX+ sprite.frames[frameId].collisionRect.srcX, screenY+sprite.frames[frameId].collisionRect.srcY,
                            sprite.frames[frameId].collisionRect.srcWidth,
                            sprite.frames[frameId].collisionRect.srcHeight);

//攻击框
                    g.setColor(0xff0000);

                    g.drawRect(screenX+this.sprite.frames[frameId].attackRect.srcX, screenY+this.sprite.frames[frameId].attackRect.srcY,
                             this.sprite.frames[frameId].attackRect.srcWidth,
                             this.sprite.frames[frameId].attackRect.srcHeight
                    );

//受击框
                    g.setColor(0xff00ff);

                    g.drawRect(screenX+this.sprite.frames[frameId].bodyRect.srcX,screenY+this.sprite.frames[frameId].bodyRect.srcY,
                             this.sprite.frames[frameId].bodyRect.srcWidth,
                             this.sprite.frames[frameId].bodyRect.srcHeight
                    );

                }


            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }




    public void paint(Graphics g){
        if(!visible){
            return;
        }
            try{
              // Draws with posX and posY as bottom centre: posX 100, posY 100, width 40 and height
              // 60 give a top-left of 80, 40.
              paintAt(g, posX-(sprite.width>>1), posY-sprite.height);
            }catch (Exception e){
                e.printStackTrace();
            }

    }





    /**
     * Paints, then advances; with 3 frames the calls return true, true, false, and the last call
     * also rewinds to frame 0. An exception returns true.
     */
    public boolean drawOnce(Graphics g, int x, int y) {


        try {
            frameId=sprite.actions[action].values[frameIndex];
            this.sprite.paintFrame(g,frameId, x, y

            );
            int count = sprite.actions[action].count;

            if (frameIndex < count - 1) {
                this.frameIndex = (byte) (this.frameIndex + 1);


                return true;
            }

            this.frameIndex = 0;

            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Like drawOnce, but it stays on the last frame and returns false for every later call until
     * the frame index is reset.
     */
    public boolean drawStep(Graphics g, int x, int y){
        try {
            frameId=sprite.actions[action].values[frameIndex];
            this.sprite.paintFrame(g,frameId, x, y

            );
            int count = sprite.actions[action].count;

            if (frameIndex >= count - 1) {
                return false;
            }

            this.frameIndex = (byte) (this.frameIndex + 1);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void drawSequence(Graphics g, int x, int y) {


            // This first lookup and paint sit outside any try, so their exceptions reach the
            // caller.
            frameId=sprite.actions[action].values[frameIndex];
            this.sprite.paintFrame(g,frameId, x, y

            );

            int count=0;
            try{
                count = this.sprite.actions[this.action].count;
            }catch (Exception e){
                e.printStackTrace();
            }

            if (this.frameIndex < count - 1) {
                this.frameIndex = (byte) (this.frameIndex + 1);
                this.finished = false;
            } else {

                this.finished = true;



                this.frameIndex = 0;
            }
    }



     /**
      * Loops: after the last frame it returns to 0 with no completion signal.
      */
     public void drawCycle(Graphics g, int x, int y) {

         try{
             frameId=sprite.actions[action].values[frameIndex];
             this.sprite.paintFrame(g,frameId, x, y

             );

             int count=0;
             try {
                 count = this.sprite.actions[this.action].count;
             }catch (Exception e){
                 e.printStackTrace();
             }

             if (this.frameIndex < count - 1) {
                 this.frameIndex = (byte) (this.frameIndex + 1);
             } else {
                 this.frameIndex = 0;
             }
         }catch (Exception e){
             e.printStackTrace();
         }
    }


}
