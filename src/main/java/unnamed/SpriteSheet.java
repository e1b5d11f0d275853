/*
 * Loads a binary sprite sheet and draws its frames. loadFromResource reads the resource bytes and
 * passes them through ResourceReader.read and then parse. parse reads image parts, frames built
 * from those parts with their rectangles, the sheet size and the actions, then loads one image per
 * given name. Any read error makes the result null, and paintFrame draws one frame's parts onto a
 * Graphics.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏中动画的显示（二进制spr文件读取实现）
 *
 */
public class SpriteSheet {

	private boolean mirrored;
	public int imageCount; //图片数量
	public int[] partCounts;//每张图所包含的区域个数
	public SourceRect[][] parts;//区域
	public int frameCount; //帧动画数量
	public SlotTable[] frames; //数据 包括帧 帧的位置矩形
	public int actionCount; //动作数量
	/**
	 * Per action, the frame numbers read in parse.
	 */
	public IntStore[] actions;
	public int width; //宽度
	public int height; //高度
	public Image[] images; //图片

	//加载我们制作spr文件时用的资源文件|循环索引FrameInfo  |循环索引FrameSet|循环索引BoxInfo
	public static SpriteSheet loadFromBytes(byte[] raw, String[] imageNames) {
		InputStream stream = new ByteArrayInputStream(raw);
		if (stream != null) {
			SpriteSheet result = parse(stream, imageNames);
			try {
				stream.close();
				stream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
		return null;
	}

	private static SpriteSheet parse(InputStream in, String[] imageNames) {
		SpriteSheet sheet = new SpriteSheet();
		try {
			DataInputStream stream = new DataInputStream(in);
			// imageCount is a signed byte; a count above 127 reads negative, the array allocation
			// throws and parse returns null.
			sheet.imageCount = stream.readByte();
			sheet.partCounts = new int[sheet.imageCount];
			sheet.parts = new SourceRect[sheet.imageCount][];
			 //循环图片数量
			for (int i = 0; i < sheet.imageCount; i++) {
				sheet.partCounts[i] = stream.readShort(); //区域
				sheet.parts[i] = new SourceRect[sheet.partCounts[i]];
				 //循环每张图的区域 数量
				for (int j = 0; j < sheet.partCounts[i]; j++) {
					sheet.parts[i][j] = new SourceRect();
					// Each part record is 6 bytes: signed short x and y, then unsigned byte width
					// and height, so a part is at most 255 by 255.
					sheet.parts[i][j].srcX = stream.readShort();
					sheet.parts[i][j].srcY = stream.readShort();
					sheet.parts[i][j].srcWidth = stream.readByte() & 0xFF; //宽度
					sheet.parts[i][j].srcHeight = stream.readByte() & 0xFF; //高度
				}
			}
			sheet.frameCount = stream.readShort();
			sheet.frames = new SlotTable[sheet.frameCount];
			//循环帧数量
			for (int i = 0; i < sheet.frameCount; i++) {
				sheet.frames[i] = new SlotTable(stream.readByte() & 0xFF);
				SlotTable frame = sheet.frames[i];
				//帧动画渲染
				for (int j = 0; j < frame.size; j++) {
					// Each frame part record is 8 bytes: image byte, part short, transform byte
					// and two offset shorts.
					frame.imageIds[j] = stream.readByte() & 0xFF;
					frame.partIds[j] = stream.readShort();
					frame.transforms[j] = stream.readByte() & 0xFF;
					frame.xOffsets[j] = stream.readShort();
					frame.yOffsets[j] = stream.readShort();
				}
				frame.hasAttackRect = stream.readBoolean();
				// The attack rectangle is stored only when this flag is true. Otherwise nothing
				// is read for it.
				if (frame.hasAttackRect) {
					frame.attackRect.srcX = stream.readShort();
					frame.attackRect.srcY = stream.readShort();
					frame.attackRect.srcWidth = stream.readShort();
					frame.attackRect.srcHeight = stream.readShort();
				}
				// The collision and body rectangles are always present, as four signed shorts
				// each.
				frame.collisionRect.srcX = stream.readShort(); 
				frame.collisionRect.srcY = stream.readShort();
				frame.collisionRect.srcWidth = stream.readShort();
				frame.collisionRect.srcHeight = stream.readShort();
				//显示人物模型区域
				frame.bodyRect.srcX = stream.readShort();
				frame.bodyRect.srcY = stream.readShort();
				frame.bodyRect.srcWidth = stream.readShort();
				frame.bodyRect.srcHeight = stream.readShort();
			}
			sheet.width = stream.readByte() & 0xFF;
			sheet.height = stream.readByte() & 0xFF;
			sheet.actionCount = stream.readShort();
			sheet.actions = new IntStore[sheet.actionCount];
			//所有动作
			for (int i = 0; i < sheet.actionCount; i++) {
				// An action is an unsigned byte count and, per frame, three shorts of which only
				// the first is kept, then a boolean.
				sheet.actions[i] = new IntStore(stream.readByte() & 0xFF);
				IntStore action = sheet.actions[i]; 
				//循环一个动作的帧数量
				for (int j = 0; j < action.count; j++) {
					action.values[j] = stream.readShort();
					stream.readShort();
					stream.readShort();
				}
				action.dirty = stream.readBoolean();
			}
			stream.close();
			stream = null;
		} catch (Exception e) {
			e.printStackTrace();
			// A truncated or malformed stream ends here with null, before any image is loaded.
			return null;
		}
		// This is outside the try, so imageNames must not be null.
		sheet.images = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			//加载方式固定为 2
			switch (2) {
				case 1:
					sheet.images[i] = RandomUtil.loadImage(imageNames[i], (byte) 4);
					break;
				case 2:
					sheet.images[i] = RandomUtil.loadImage(imageNames[i], (byte) 3);
					break;
				default:
					break;
			}
		}
		return sheet;
	}
	//加载sprt文件
	public static SpriteSheet loadFromResource(String resourcePath, String[] imageNames) {
		// Any exception while reading or converting prints the resource path and gives null.
		try {
			byte[] srcbytes = RandomUtil.readAll(new RandomUtil().getClass().
				getResourceAsStream(resourcePath));
			byte[] desbytes = ResourceReader.read(srcbytes);

			return loadFromBytes(desbytes, imageNames);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("资源错误   ").append(resourcePath).toString());
			e.printStackTrace();
		}
		return null;
	}
	//人物动画渲染
	public void paintFrame(Graphics g, int index, int x, int y) {
		SlotTable frame = this.frames[index]; //里面玩家的动画帧
		// Once releaseImages has run, nothing is drawn, while the frame data stays.
		if ((frame == null) || (this.images == null)) {
			return;
		}
		for (int i = 0; i < frame.size; i++) { //总帧数
			int image = frame.imageIds[i]; //动画的索引
			int part = frame.partIds[i]; //取每个动画的某一帧

			// Parts indexing past their image's part list, and images that failed to load, are
			// skipped rather than drawn.
			if (part >= this.partCounts[image]) { //当前帧 > 最高帧数
				continue;
			}
			SourceRect s = this.parts[image][part];
			int srcX = s.srcX;
			int srcY = s.srcY;
			int srcWidth = s.srcWidth;
			int srcHeight = s.srcHeight;

			int trans = frame.transforms[i];
			int drawX = frame.xOffsets[i];
			int drawY = frame.yOffsets[i];

			// Mirroring reflects the part about x: drawX 4 with width 10 becomes -14, so the part
			// covers -14..-4 instead of 4..14.
			if (this.mirrored) {
				drawX = (drawX + srcWidth) * -1;
			}
			if (this.images[image] != null) {
				RandomUtil.drawRegion(g, this.images[image], srcX, srcY, srcWidth, srcHeight, trans, x
						+ drawX, y + drawY);
			}
		}
	}

	public void releaseImages() {
		this.images = null;
	}

	public int getActionCount() {
		return this.actionCount;
	}
}
