/*
 * The four app lifecycle states, ordered from foreground through background to light doze and
 * doze.
 */
package unnamed;

public  enum  AppState{
    STATE_FOREGROUND,
    STATE_BACKGROUND,
    STATE_LIGHT_DOZE,
    STATE_DOZE
}
