/*
 * Keeps the gold count in one static field for the whole process; addGold raises it by a fixed
 * amount for item indexes 0 to 2 only.
 */
package com.selvotra;

public class MyCanvas {
    // 金币数量
    public static int gold;

    // 10金币, 50金币, 150金币; the other items are props and add none
    public static void addGold(int index) {
        switch (index) {
        case 0:
            gold += 10;
            break;
        case 1:
            gold += 50;
            break;
        case 2:
            gold += 150;
            break;

        default:
            break;
        }
    }
}
