package unnamed;

/**
 *
 * 所有帧的位置信息 类
 */
public class SourceRect {
	public int srcX;// X轴
	public int srcY;// Y轴
	public int srcWidth;// 宽度
	public int srcHeight;// 高度
}
