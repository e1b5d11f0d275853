package unnamed;

/**
 * Holds an actor's loaded profile; Actor reads its stats.
 */
public class HeroData {

    public short level;//等级

    public String displayName;//显示名
    
    public String iconName;
    public String spriteName;
    public String[] skillNames; 
    
    public int[] stats = new int[11];

    public int exp; //经验
    public int gold;//金币
    public short[] itemIds; 

    public short weapon; //武器
    public short[] equipIds = new short[3];//装备 
    public short[] ornamentIds = new short[3];//装饰
    /**
     * Default sizes stand until replaced; stats has 11 slots.
     */
    public byte[] skillLevels = new byte[2];
    
    public byte[] elements = new byte[3];
    public byte[] resistances = new byte[3];
    
    public int maxHp;
    public int maxMp;
}
