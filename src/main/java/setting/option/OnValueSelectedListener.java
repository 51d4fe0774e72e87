/*
 * Single-method interface; implementers receive the user's pick as an int.
 */
package setting.option;

/**
 * Told the value the user picked in a setting option.
 */
public interface OnValueSelectedListener {
    void onValueSelected(int value);
}
