/*
 * Enumerates ten skills as two rows of five, each with a display label that toString returns and
 * an index from 0 to 4 that gives its place within its row.
 */
package game.unit;

public enum SkillType {

    flashbang(0, "Flashbang", 0),
    fireSupport(0, "FireSupport", 1),
    stormShot(0, "StormShot", 2),
    specter(0, "Specter", 3),
    roadblock(0, "Roadblock", 4),

    shieldCover(1, "ShieldCover", 0),
    landmine(1, "Landmine", 1),
    missile(1, "Missile", 2),
    sprint(1, "Sprint", 3),
    rollingGrenade(1, "RollingGrenade", 4);

    public final String label;
    public final int index;

    private SkillType(int group, String label, int index){
        this.label = label;
        this.index = index;
    }

    @Override
    public String toString(){
        return label;
    }

}
