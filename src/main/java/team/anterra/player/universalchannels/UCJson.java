package team.anterra.player.universalchannels;

import java.io.Serializable;

/**
 * Модель данных считана с Json файла.
 */

public class UCJson implements Serializable {
    public Base base;
    public Info info;

    /**
     * Non-static inner class, so each Base instance needs an enclosing UCJson.
     */
    public class Base {

    }

    public class Info {

    }
}
