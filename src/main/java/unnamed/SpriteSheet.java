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
	public IntStore[] actions;
	public int width; //宽度
	public int height; //高度
	public Image[] images; //图片

	//加载我们制作spr文件时用的资源文件|循环索引FrameInfo  |循环索引FrameSet|循环索引BoxInfo
	public static SpriteSheet loadFromBytes(byte[] raw, String[] resourceNames) {
		InputStream stream = new ByteArrayInputStream(raw);
		if (stream != null) {
			SpriteSheet result = parse(stream, resourceNames);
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

	/**
	 * Reads fields in exactly the file's order, so any change here must match the file layout.
	 * Images are loaded only after all data has parsed.
	 */
	private static SpriteSheet parse(InputStream in, String[] resourceNames) {
		SpriteSheet sheet = new SpriteSheet();
		try {
			DataInputStream stream = new DataInputStream(in);
			// readByte is signed, so a count above 127 becomes negative and the array allocation
			// throws. The catch below turns that into a null result.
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
					sheet.parts[i][j].srcX = stream.readShort();
					sheet.parts[i][j].srcY = stream.readShort();
					// The 0xFF mask keeps widths and heights in 0..255; for example, byte -56
					// becomes 200.
					sheet.parts[i][j].srcWidth = stream.readByte() & 0xFF; //宽度
					sheet.parts[i][j].srcHeight = stream.readByte() & 0xFF; //高度
				}
			}
			sheet.frameCount = stream.readShort();
			sheet.frames = new SlotTable[sheet.frameCount];
			//循环帧数量
			for (int i = 0; i < sheet.frameCount; i++) {
				int s = stream.readByte() & 0xFF;
				sheet.frames[i] = new SlotTable(s);
				SlotTable set = sheet.frames[i];
				//帧动画渲染
				for (int j = 0; j < set.size; j++) {
					set.keys[j] = stream.readByte() & 0xFF;
					set.hits[j] = stream.readShort();
					set.levels[j] = stream.readByte() & 0xFF;
					set.timers[j] = stream.readShort();
					set.scores[j] = stream.readShort();
				}
				set.dirty = stream.readBoolean();
				// The primary rectangle is stored only when this flag is true. Otherwise nothing
				// is read for it.
				if (set.dirty) {
					set.primaryList.srcX = stream.readShort();
					set.primaryList.srcY = stream.readShort();
					set.primaryList.srcWidth = stream.readShort();
					set.primaryList.srcHeight = stream.readShort();
				}
				set.secondaryList.srcX = stream.readShort(); 
				set.secondaryList.srcY = stream.readShort();
				set.secondaryList.srcWidth = stream.readShort();
				set.secondaryList.srcHeight = stream.readShort();
				//显示人物模型区域
				set.tertiaryList.srcX = stream.readShort();
				set.tertiaryList.srcY = stream.readShort();
				set.tertiaryList.srcWidth = stream.readShort();
				set.tertiaryList.srcHeight = stream.readShort();
			}
			sheet.width = stream.readByte() & 0xFF;
			sheet.height = stream.readByte() & 0xFF;
			sheet.actionCount = stream.readShort();
			sheet.actions = new IntStore[sheet.actionCount];
			//所有动作
			for (int i = 0; i < sheet.actionCount; i++) {
				int s = stream.readByte() & 0xFF;
				sheet.actions[i] = new IntStore(s);
				IntStore co = sheet.actions[i]; 
				//循环一个动作的帧数量
				for (int j = 0; j < co.count; j++) {
					co.values[j] = stream.readShort();
					// Only the first of the three shorts is kept. The other two are read just to
					// keep the stream aligned.
					stream.readShort();
					stream.readShort();
				}
				co.dirty = stream.readBoolean();
			}
			stream.close();
			stream = null;
		} catch (Exception localException) {
			localException.printStackTrace();
			return null;
		}
		// This is outside the try, so resourceNames must not be null.
		sheet.images = new Image[resourceNames.length];
		for (int i = 0; i < resourceNames.length; i++) {
			//加载方式固定为 2
			switch (2) {
				case 1:
					sheet.images[i] = RandomUtil.loadImage(resourceNames[i], (byte) 4);
					break;
				case 2:
					sheet.images[i] = RandomUtil.loadImage(resourceNames[i], (byte) 3);
					break;
				default:
					break;
			}
		}
		return sheet;
	}
	//加载sprt文件
	public static SpriteSheet loadFromResource(String resourceNamePrefix, String[] resourceNames) {
		try {
			byte[] srcbytes = RandomUtil.readAll(new RandomUtil().getClass().
				getResourceAsStream(resourceNamePrefix));
			byte[] desbytes = ResourceReader.read(srcbytes);

			return loadFromBytes(desbytes, resourceNames);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("资源错误   ").append(resourceNamePrefix).toString());
			e.printStackTrace();
		}
		return null;
	}
	//人物动画渲染
	public void paintFrame(Graphics g, int index, int x, int y) {
		SlotTable set = this.frames[index]; //里面玩家的动画帧
		// Also returns after releaseImages has been called.
		if ((set == null) || (this.images == null)) {
			return;
		}
		for (int i = 0; i < set.size; i++) { //总帧数
			int image = set.keys[i]; //动画的索引
			int part = set.hits[i]; //取每个动画的某一帧

			if (part >= this.partCounts[image]) { //当前帧 > 最高帧数
				continue;
			}
			SourceRect s = this.parts[image][part];
			int srcX = s.srcX;
			int srcY = s.srcY;
			int srcWidth = s.srcWidth;
			int srcHeight = s.srcHeight;

			int trans = set.levels[i];
			int drawX = set.timers[i];
			int drawY = set.scores[i];

			if (this.mirrored) {
				// Mirroring flips the offset around x. For example, drawX 10 and width 20 give
				// -30, so the region ends at -10.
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
