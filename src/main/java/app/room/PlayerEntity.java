/*
 * Character created for the type name "Prepare1v1Player", keeping the nickname that MatchRegistry
 * compares with the duel panel's first name.
 */
package app.room;

import app.control.Character;

public class PlayerEntity extends Character {

    private String nickname;

    public PlayerEntity(String id, String name) {
        super(id);
        // 对象类型名
        this.setName("Prepare1v1Player");
        this.nickname = name;
    }

    public String getNickname() {
        return nickname;
    }

}
