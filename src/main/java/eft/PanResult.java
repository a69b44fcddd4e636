package eft;

/**
 * The card number check that the till hands to PanChecked.
 */
public class PanResult {
}
