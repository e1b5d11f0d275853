/*
 * Drives the input side of a shop screen that works as a small state machine. State 0 is a six-row
 * top menu, and state 1 shows the detail for the chosen row. In row 1 that detail is a two-panel
 * inventory: one panel sells and equips items, the other uses items on a roster member. Row 5 is a
 * submenu that opens other screens, and state 2 is a per-member upgrade page. Several static flags
 * share one rule: a confirm press that fails or finishes sets a flag, and the next confirm or back
 * press only clears it. Further handlers drive a three-slot save picker, a sound on/off page and a
 * button strip read by runSelectedAction, and every handler calls through the static game, which
 * must be assigned first.
 */
package unnamed;
import javax.microedition.lcdui.Image;

public class ShopScreen {

    /**
     * Shared engine that every handler calls to switch screens, run commands and read or write the
     * save-slot and music state, so it must be non-null before any input reaches this class.
     */
    static GameEngine game;

    private static byte pendingKey = -1;

    public Image buttonImage;
    public static Image backgroundImage;
    public static Image frameImage;
    public Image arrowImage2;
    public Image activateSelection;
    public Image frameBottomRight;
    /**
     * Rectangles hit-tested with inRect: handleListTouch reads indices 0, 1, 4 and 5, and
     * handleTouchMusic reads only index 5 as its back button.
     */
    public static int[][] buttonAreas;

    /**
     * Depth of the screen: 0 top menu, 1 detail of cursorRow2, 2 upgrade page. The softLeft group
     * moves one level in and the softRight group one level out.
     */
    private byte state;
    /**
     * Top-menu row, 0 to 5 with wrap-around in both directions; it also picks which detail states
     * 1 and 2 handle, so it must not change while inside them.
     */
    int cursorRow2 = 0;
    /**
     * Roster member shown on rows 0, 2 and 3, clamped to 0..GameWorld.slotCount-1. It indexes
     * GameWorld.roster when buying upgrades and when the item ids 71 to 74 add to elements.
     */
    int col = 0;
    int menuIndex = 0;                       // selected menu item
    /**
     * Wrap bound for menuIndex on row 5; with 6, menuIndex stays within 0..5.
     */
    int menuCount = 6;
    final int slotCount = 6;

    /**
     * Upper bound of buttonMode. With 6 the strip cycles through seven values, 0..6, which match
     * the seven cases of runSelectedAction.
     */
    public int itemsPerPage = 6;
    /**
     * Selected entry of the touch button strip, changed only by handleButtonTouch and read by
     * runSelectedAction.
     */
    private int buttonMode = 0;
    public int[][] buttonBounds;     // buttons: prev, next, run
    public int[][] musicRegions;

    /**
     * Three rectangles that pick save slot 0, 1 or 2 directly when touched.
     */
    public int[][] listBounds;
    /**
     * Toggled when confirm is pressed on a save slot whose game.slotUsed entry is false; a used
     * slot is saved instead.
     */
    private boolean noArchive = false;
    /**
     * Cursor on state 2 row 3, clamped to 0..6 with no wrap-around.
     */
    byte progress = 0;

    /**
     * Upgrade entry 0..6 on state 2 row 2; it indexes GameWorld.roster[col].itemIds, whose column
     * 0 goes to the cost formula and whose column 1 is the entry's level.
     */
    public static byte itemCursor = 0;

    /**
     * The ten flags from here to blockedBottom each record why the last purchase press stopped.
     * While any is set, up and down are frozen on the upgrade page, and one confirm press clears
     * it. A back press clears them all.
     */
    private static boolean buyBlocked = false;
    private static boolean musicMuted = false;
    /**
     * Armed when a purchase passes every check; only the next confirm press with this set actually
     * charges the price.
     */
    private static boolean confirming2 = false;
    /**
     * Set once a purchase has been paid, so the following confirm press only acknowledges it and
     * disarms confirming2.
     */
    private static boolean confirmedUnit = false;
    private static boolean blockedAdjacent = false;
    private static boolean blockedRight = false;
    private static boolean blockedPrev = false;
    private static boolean blockedDown = false;
    private static boolean blockedLevel = false;
    private static boolean blockedBottom = false;
    /**
     * Set when a purchase unlocks further upgrade entries; cleared together with confirmedUnit or
     * when the page is left.
     */
    private static boolean refreshPending = false;

    int dragStart = 0;
    /**
     * Number of usable rows in itemGrid for panel 0; cursorIndex is clamped to itemCount-1 on the
     * way down.
     */
    public static int itemCount = 0;
    public static int cursorIndex = 0;
    /**
     * Row of the opened item relative to the scroll start dragStart, recorded when the action
     * popup opens.
     */
    public static int actionRow;
    /**
     * Choice in the panel 0 action popup: 0 goes on to the character picker to equip, 1 sells one
     * unit. Up and down set it directly rather than stepping.
     */
    public static int actionIndex;
    /**
     * Panel 0 rows; column 0 of a row is the index into GameTable.entries whose count column 1 is
     * decremented on sale or equip.
     */
    short[][] itemGrid;

    /**
     * True while the panel 0 action popup is open; cleared by a sale or when the list is empty.
     */
    private boolean isOpen = false;
    /**
     * Set after a sale so that the next confirm press only closes the popup instead of selling
     * another unit.
     */
    private boolean isLocked = false;

    /**
     * From attackDone to defDone (skipping leftIndex and the equip flags), each records which
     * effect the last item use applied. Any of them makes the next confirm clear all of them and
     * return to the list.
     */
    private boolean attackDone = false;
    private boolean isFocused = false;
    private boolean mixedDone = false;
    private boolean goldDone = false;

    private boolean healPending = false;
    private boolean atkDone = false;
    private boolean defDone = false;
    /**
     * Roster member picked as equip target on panel 0, clamped to 0..GameWorld.slotCount-1. It
     * must match the item's tier minus 1 unless the tier is 4.
     */
    private int leftIndex = 0;
    /**
     * The equip step sets equipNotAllowed on a tier mismatch, cantAfford when the member's
     * capacity is below the item level, and consumed after a successful swap; each is cleared by
     * the next confirm.
     */
    private boolean equipNotAllowed = false;
    private boolean consumed = false;
    private boolean cantAfford = false;
    int dragStartX = 0;
    /**
     * Number of usable rows in itemAreas for panel 1; itemIndex is clamped to itemCount2-1.
     */
    public static int itemCount2 = 0;
    public static int itemIndex = 0;

    /**
     * Row of the opened panel 1 item relative to dragStartX, recorded when its popup opens.
     */
    public static int dragOffsetX = 0;

    /**
     * Panel 1 rows: column 0 is both the item id switched on and the index into GameTable.entries,
     * and column 1 must be non-zero for the stat effects to apply.
     */
    short[][] itemAreas;
    /**
     * True while a panel 1 item popup is open; cleared when the item is refused or the state is
     * left.
     */
    private boolean dragging = false;
    /**
     * Set when one of the ids 68 to 70 is picked on panel 1; the next confirm only clears it and
     * returns to the list.
     */
    private boolean blockedRow = false;
    /**
     * Roster member that a panel 1 item is used on, clamped to 0..GameWorld.slotCount-1 in the
     * picker step.
     */
    private int pendingCount = 0;
    /**
     * Active inventory panel: 1 the use list it starts on, 0 the sell/equip list. Right switches
     * from 1 to 0 and left from 0 to 1, but only while browsing at quality 0.
     */
    int panel = 1;

    /**
     * Step inside the inventory: 0 browsing the list, 1 action popup, 2 choosing a roster member.
     * Confirm advances it and the result flags send it back to 0.
     */
    byte quality = 0;
    /**
     * Sale price of the last unit sold, overwritten on every sale.
     */
    int cost = 0;

    short buyAmount = 1;

    /**
     * Routes one key press by the first InputQueue group that matches: C moves up, A down, D left,
     * E right, F or G confirm, H back. Each check is made with false, and a key that matches no
     * group changes nothing. Within each group the action is chosen by state, then cursorRow2,
     * panel and quality, so the same key does different things at each depth.
     */
    private void handleMenuKey(int key) {
        if (InputQueue.consumeKeyGroupC(key, false)) {
            // --- up: move cursor up ---
            switch (state) {
                case 0: {  // main menu
                    // Top-menu row wraps: up from row 0 goes to row 5.
                    if (cursorRow2 <= 0) {
                        cursorRow2 = 5;
                    } else {
                        cursorRow2--;
                    }
                    break;
                }
                case 1: {
                    switch (cursorRow2) {
                        case 1:
                            switch (panel) {
                                case 1: {
                                    switch (quality) {
                                        case 0: {
                                            // List cursors clamp at 0 instead of wrapping, unlike
                                            // the top menu.
                                            if (itemIndex <= 0) {
                                                itemIndex = 0;
                                            } else {
                                                itemIndex -= 1;
                                            }
                                            break;
                                        }
                                        case 2: {
                                            if (pendingCount <= 0) {
                                                pendingCount = 0;
                                            } else {
                                                pendingCount -= 1;
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                case 0: {
                                    switch (quality) {
                                        case 0: {
                                            if (cursorIndex <= 0) {
                                                cursorIndex = 0;
                                            } else {
                                                cursorIndex -= 1;
                                            }
                                            // Moving through the panel 0 list resets actionIndex,
                                            // so the next popup opens on action 0.
                                            actionIndex = 0;
                                            break;
                                        }
                                        case 1: {
                                            // Inside the popup, up always selects action 0 and
                                            // down action 1; there are only two actions.
                                            actionIndex = 0;
                                            break;
                                        }
                                        case 2: {
                                            if (leftIndex <= 0) {
                                                leftIndex = 0;
                                            } else {
                                                leftIndex -= 1;
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        case 5:
                            // Row 5 submenu wraps: up from 0 goes to menuCount-1, which is 5.
                            if (menuIndex <= 0) {
                                menuIndex = menuCount - 1;
                            } else {
                                menuIndex -= 1;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 2: {
                    switch (cursorRow2) {
                        case 2: {
                            // The cursor is frozen while any purchase flag is set, including
                            // confirming2. A purchase that has been armed therefore must be paid
                            // or cancelled before another entry can be chosen.
                            if (!buyBlocked && !musicMuted && !confirming2 && !confirmedUnit && !blockedAdjacent && !blockedRight && !blockedPrev && !blockedDown && !blockedLevel && !blockedBottom) {
                                if (itemCursor <= 0) {
                                    itemCursor = 0;
                                } else {
                                    itemCursor -= 1;
                                }
                            }
                            break;
                        }
                        case 3:
                            // Clamped to 0..6 without wrap-around.
                            if (progress <= 0) {
                                progress = 0;
                            } else {
                                progress -= 1;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (InputQueue.consumeKeyGroupA(key, false)) {
            // --- down: move cursor down ---
            switch (state) {
                case 0: {
                    // Wraps from row 5 back to row 0.
                    if (cursorRow2 >= 5) {
                        cursorRow2 = 0;
                    } else {
                        cursorRow2 += 1;
                    }
                    break;
                }
                case 1: {
                    switch (cursorRow2) {
                        case 1:
                            switch (panel) {
                                case 0: {
                                    switch (quality) {
                                        case 0: {
                                            // Clamps at itemCount-1; with itemCount 0 this leaves
                                            // cursorIndex at -1, and the confirm branch checks
                                            // itemCount before indexing itemGrid.
                                            if (cursorIndex >= itemCount - 1) {
                                                cursorIndex = itemCount - 1;
                                            } else {
                                                cursorIndex += 1;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            actionIndex = 1;
                                            break;
                                        }
                                        case 2: {
                                            // The picker covers every roster slot,
                                            // 0..GameWorld.slotCount-1.
                                            if (leftIndex >= GameWorld.slotCount - 1) {
                                                leftIndex = GameWorld.slotCount - 1;
                                            } else {
                                                leftIndex += 1;
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    // falls through: the other panel's cursors move as well
                                }
                                case 1:
                                    switch (quality) {
                                        case 0: {
                                            // Same clamp for panel 1 against itemCount2; with
                                            // itemCount2 0, itemIndex becomes -1.
                                            if (itemIndex >= itemCount2 - 1) {
                                                itemIndex = itemCount2 - 1;
                                            } else {
                                                itemIndex += 1;
                                            }
                                            break;
                                        }
                                        case 2: {  // char picker
                                            if (pendingCount >= GameWorld.slotCount - 1) {
                                                pendingCount = GameWorld.slotCount - 1;
                                            } else {
                                                pendingCount += 1;
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 5:
                            if (menuIndex >= menuCount - 1) {
                                menuIndex = 0;
                            } else {
                                menuIndex += 1;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 2: {
                    switch (cursorRow2) {
                        case 2: {
                            if (!buyBlocked && !musicMuted && !confirming2 && !confirmedUnit && !blockedAdjacent && !blockedRight && !blockedPrev && !blockedDown && !blockedLevel && !blockedBottom) {
                                // Seven upgrade entries per roster member, 0..6.
                                if (itemCursor >= 6) {
                                    itemCursor = 6;
                                } else {
                                    itemCursor += 1;
                                }
                            }
                            break;
                        }
                        case 3:
                            if (progress >= 6) {
                                progress = 6;
                            } else {
                                progress += 1;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (InputQueue.consumeKeyGroupD(key, false)) {
            // --- left: previous character / switch panel ---
            switch (state) {
                case 1: {
                    switch (cursorRow2) {
                        case 1: {
                            switch (panel) {
                                case 0:
                                    switch (quality) {
                                        case 0: {
                                            // Left leaves the panel 0 list for panel 1 and
                                            // restarts at its first row; in the popup or picker it
                                            // does nothing.
                                            panel = 1;
                                            itemIndex = 0;
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case 5:
                            // Left on the row 5 submenu returns to the top menu and keeps
                            // menuIndex for the next visit.
                            state = 0;
                            break;
                        //select_character
                        case 0:
                        case 2:
                        case 3: {
                            // Rows 0, 2 and 3 page through roster members with left and right.
                            if (col <= 0) {
                                col = 0;
                            } else {
                                col -= 1;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (InputQueue.consumeKeyGroupE(key, false)) {
            // --- right: next character / switch panel ---
            switch (state) {
                case 1: {
                    switch (cursorRow2) {
                        case 1: {
                            switch (panel) {
                                case 1:
                                    switch (quality) {
                                        case 0: {
                                            // Right leaves the panel 1 list for panel 0 and
                                            // restarts at its first row.
                                            panel = 0;
                                            cursorIndex = 0;
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case 0:
                        case 2:
                        case 3: {
                            // col clamps at the last roster slot instead of wrapping.
                            if (col >= GameWorld.slotCount - 1) {
                                col = GameWorld.slotCount - 1;
                            } else {
                                col += 1;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (!InputQueue.consumeKeyGroupF(key, false) && !InputQueue.consumeKeyGroupG(key, false)) {
            if (InputQueue.consumeKeyGroupH(key, false)) {
                // --- softRight: back/cancel ---
                switch (state) {
                    case 0: {
                        // Back from the top menu leaves this screen through the engine's screen
                        // and command ids.
                        game.showScreen((short) 14);
                        game.runCommand((short) 22);
                        break;
                    }
                    case 1: {
                        // Leaving the row detail clears every inventory result flag and resets
                        // quality. panel, the cursors and the scroll offsets are kept.
                        state = 0;
                        quality = 0;
                        blockedRow = false;
                        equipNotAllowed = false;
                        consumed = false;
                        cantAfford = false;
                        goldDone = false;
                        attackDone = false;
                        isFocused = false;
                        mixedDone = false;
                        atkDone = false;
                        healPending = false;
                        defDone = false;
                        isLocked = false;
                        break;
                    }
                    case 2: {
                        // Leaving the upgrade page returns to state 1 with quality 1 and clears
                        // every purchase flag. Clearing confirming2 drops an armed purchase
                        // without charging it.
                        state = 1;
                        quality = 1;
                        dragging = false;

                        refreshPending = false;
                        buyBlocked = false;
                        musicMuted = false;
                        confirming2 = false;
                        confirmedUnit = false;
                        blockedAdjacent = false;
                        blockedRight = false;
                        blockedPrev = false;
                        blockedDown = false;
                        blockedLevel = false;
                        blockedBottom = false;
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            // --- softLeft: confirm/select ---
            switch (state) {
                case 0: {
                    switch (cursorRow2) {
                        case 1:
                            // Entering the inventory resets both scroll offsets to 0; the other
                            // rows keep them. Row 4 has no case, so confirm there stays on the top
                            // menu.
                            state = 1;
                            dragStartX = 0;
                            dragStart = 0;
                            break;
                        case 0:
                        case 2:
                        case 3:
                        case 5:
                            state = 1;
                            break;
                        default:
                            break;
                    }
                    break;
                }

                case 1: {
                    switch (cursorRow2) {
                        case 1:
                            switch (panel) {
                                case 0: {
                                    switch (quality) {
                                        case 0: {
                                            // An empty list cannot open a popup; otherwise
                                            // actionRow records where the popup belongs relative
                                            // to dragStart.
                                            if (0 == itemCount) {
                                                isOpen = false;
                                            } else {
                                                quality = 1;
                                                actionRow = (cursorIndex - dragStart);
                                                isOpen = true;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            switch (actionIndex) {
                                                case 0: {
                                                    quality = 2;

                                                    break;
                                                }
                                                case 1: {
                                                    // A sale on the previous press set isLocked, so this
                                                    // press only acknowledges it and returns to the
                                                    // list.
                                                    if (isLocked) {
                                                        isLocked = false;
                                                        quality = 0;
                                                        return;
                                                    }
                                                    // Guards the itemGrid lookups below against an empty
                                                    // or unset list.
                                                    if (0 == itemCount || itemGrid == null) {
                                                        isOpen = false;
                                                        break;
                                                    }
                                                    //商店出售按钮
                                                    cost = 0;
                                                    // Integer division by 4 of the value
                                                    // GameTable.getName returns for the entry; for
                                                    // example 250 gives a price of 62, which adjustMoney
                                                    // then receives.
                                                    cost = GameTable.getName(GameTable.entries[itemGrid[cursorIndex][0]][0]) / 4;

                                                    GameTable.adjustMoney(cost);
                                                    // One unit leaves the stack. When the count reaches
                                                    // 0, column 0 is set to -1, the scroll offset
                                                    // dragStartX is reset, and the cursor steps back one
                                                    // row unless it is already on row 0.
                                                    GameTable.entries[itemGrid[cursorIndex][0]][1]--;

                                                    isLocked = true;
                                                    isOpen = false;

                                                    if (GameTable.entries[itemGrid[(int) cursorIndex][0]][1] == 0) {

                                                        GameTable.entries[itemGrid[cursorIndex][0]][0] = -1;
                                                        dragStartX = 0;
                                                        if (cursorIndex > 0) {

                                                            cursorIndex--;

                                                        }

                                                    }

                                                    break;
                                                }
                                                default:
                                                    break;
                                            }

                                            break;
                                        }
                                        case 2: {
                                            // equip the selected item on the chosen character
                                            if (equipNotAllowed || cantAfford) {
                                                cantAfford = false;
                                                equipNotAllowed = false;
                                                return;
                                            }

                                            // Acknowledges a finished equip and goes back to the
                                            // list.
                                            if (consumed) {
                                                quality = 0;
                                                consumed = false;
                                                return;
                                            }

                                            int tier = GameTable.getTier((int) itemGrid[(int) cursorIndex][0]);

                                            int type = GameTable.getType((int) itemGrid[(int) cursorIndex][0]);

                                            short slotId = -1;

                                            int level = GameTable.getLevel((int) itemGrid[(int) cursorIndex][0]);

                                            // Tier decides who may equip: tier 4 fits any member,
                                            // any other tier only the member at index tier - 1.
                                            // For example, tier 2 fits only leftIndex 1.
                                            if (tier - 1 == leftIndex || tier == 4) {

                                                // A member whose capacity is below the item's level
                                                // is refused, and the item is not consumed.
                                                if (GameWorld.roster[leftIndex].getCapacity()
                                                        < level) {
                                                    cantAfford = true;
                                                    break;
                                                }
                                                // Keeps the id held in skill slot type before
                                                // overwriting it; the loop writes only when index
                                                // equals type.
                                                slotId = GameWorld.roster[(int) leftIndex].skillLevels[type];

                                                for (int index = 0; index < GameWorld.roster[(int) leftIndex].skillLevels.length; index++) {
                                                    if (index == type) {

                                                        GameWorld.roster[(int) leftIndex].skillLevels[type] = itemGrid[(int) cursorIndex][0];
                                                    }
                                                }

                                                // The equipped unit leaves its stack exactly as in a
                                                // sale, except that dragStartX is left unchanged.
                                                GameTable.entries[itemGrid[(int) cursorIndex][0]][1]--;

                                                if (GameTable.entries[itemGrid[(int) cursorIndex][0]][1] == 0) {
                                                    GameTable.entries[itemGrid[(int) cursorIndex][0]][0] = -1;
                                                    if (cursorIndex > 0) {

                                                        cursorIndex--;

                                                    }
                                                }


                                                // The previously held id returns to the inventory as
                                                // one unit, so equipping swaps items rather than
                                                // discarding the old one.
                                                GameTable.addItem((short) slotId, (short) 1);

                                                consumed = true;
                                                break;
                                            }

                                            // Reached only when the tier test fails; the flag
                                            // makes the next confirm acknowledge the refusal.
                                            equipNotAllowed = true;
                                            return;


                                        }
                                        default:
                                            break;
                                    }


                                    break;
                                }

                                case 1: {
                                    switch (quality) {
                                        case 0: {
                                            // An empty use list ignores confirm and stays at
                                            // quality 0.
                                            if (itemCount2 == 0) {
                                                break;
                                            }
                                            quality = 1;
                                            dragging = true;
                                            // Records the popup row relative to the scroll offset,
                                            // as actionRow does on panel 0.
                                            dragOffsetX = itemIndex - dragStartX;
                                            break;
                                        }
                                        case 1: {
                                            // Acknowledges a refused item from the previous press
                                            // and returns to the list.
                                            if (blockedRow) {
                                                blockedRow = false;
                                                quality = 0;
                                                return;
                                            }
                                            if (0 != itemCount2 && itemIndex < itemCount2) {
                                                // Ids 68 to 70 cannot go on to the character picker.
                                                // They set blockedRow and close the popup, and the
                                                // item is not consumed.
                                                switch (itemAreas[(int) itemIndex][0]) {
                                                    case 68:
                                                    case 69:
                                                    case 70: {
                                                        blockedRow = true;
                                                        dragging = false;
                                                        break;
                                                    }
                                                    default:
                                                        break;
                                                }
                                            }
                                            if (blockedRow) {
                                                break;
                                            }
                                            quality = 2;
                                            break;
                                        }
                                        case 2: {

                                            // A use applied on the previous press is acknowledged
                                            // here: every result flag is cleared and the list is
                                            // shown again.
                                            if (attackDone || isFocused || mixedDone || goldDone || atkDone || healPending || defDone) {
                                                attackDone = false;
                                                isFocused = false;
                                                mixedDone = false;
                                                goldDone = false;
                                                healPending = false;
                                                atkDone = false;
                                                defDone = false;
                                                quality = 0;
                                                return;
                                            }
                                            if (0 != itemCount2 && itemIndex < itemCount2) {

                                                // Ids 71 to 74 each add a GameTable amount to one
                                                // fixed elements slot. Ids 60 to 62 apply a defense
                                                // bonus scaled by vitality, 63 to 65 a stat scaled
                                                // by intelligence, and 66 and 67 both. The scaled
                                                // effects need a non-zero GameTable value and a
                                                // non-zero column 1.
                                                switch (itemAreas[(int) itemIndex][0]) {
                                                    case 71: {
                                                        // Ids 71 to 74 change the member at col, the one
                                                        // paged with left and right, not the picked
                                                        // pendingCount.
                                                        GameWorld.roster[col].elements[2] += GameTable.getSpecialK();
                                                        goldDone = true;
                                                        break;
                                                    }
                                                    case 72: {
                                                        GameWorld.roster[col].elements[1] += GameTable.getSpecialJ();
                                                        healPending = true;
                                                        break;
                                                    }
                                                    case 73: {
                                                        GameWorld.roster[col].elements[0] += GameTable.getSpecialD();
                                                        atkDone = true;
                                                        break;
                                                    }
                                                    case 74: {
                                                        GameWorld.roster[col].elements[3] += GameTable.getSpecialL();
                                                        defDone = true;
                                                        break;
                                                    }
                                                    case 60:
                                                    case 61:
                                                    case 62: {
                                                        // When either check fails, no effect and no flag are
                                                        // set, but the unit is still consumed below.
                                                        if (GameTable.getDefense(itemAreas[(int) itemIndex][0]) != 0) {
                                                            if (itemAreas[(int) itemIndex][1] == 0) {
                                                                break;
                                                            }
                                                            GameWorld.roster[pendingCount].applyBonus(
                                                                    GameTable.getScaleDefense(itemAreas[(int) itemIndex][0], GameWorld.roster[pendingCount].getVitality()), false);
                                                            attackDone = true;
                                                        }
                                                        break;
                                                    }
                                                    case 63:
                                                    case 64:
                                                    case 65: {
                                                        if (GameTable.getSpeed(itemAreas[(int) itemIndex][0]) != 0) {
                                                            if (itemAreas[(int) itemIndex][1] == 0) {
                                                                break;
                                                            }
                                                            GameWorld.roster[pendingCount].applyStat(GameTable.scaleBySpeed(itemAreas[(int) itemIndex][0], GameWorld.roster[(int) pendingCount].getIntelligence()));
                                                            isFocused = true;
                                                        }
                                                        break;
                                                    }
                                                    case 66:
                                                    case 67: {
                                                        if (GameTable.getDefense(itemAreas[(int) itemIndex][0]) != 0) {

                                                            if (itemAreas[(int) itemIndex][1] == 0) {

                                                                break;
                                                            }
                                                            GameWorld.roster[pendingCount].applyBonus(
                                                                    GameTable.getScaleDefense(itemAreas[(int) itemIndex][0], GameWorld.roster[pendingCount].getVitality()), false);

                                                            int intelligence = GameWorld.roster[(int) pendingCount].getIntelligence();
                                                            GameWorld.roster[pendingCount].applyStat(
                                                                    GameTable.scaleBySpeed(itemAreas[(int) itemIndex][0], intelligence));

                                                            mixedDone = true;
                                                        }
                                                        break;
                                                    }
                                                    default:
                                                        break;
                                                }
                                            }

                                            // One unit is consumed on every pass through this
                                            // step, whichever case above ran. An emptied stack is
                                            // marked with -1, and the cursor steps back as in a
                                            // sale.
                                            GameTable.entries[itemAreas[(int) itemIndex][0]][1]--;
                                            if (0 == GameTable.entries[itemAreas[(int) itemIndex][0]][1]) {
                                                GameTable.entries[itemAreas[(int) itemIndex][0]][0] = -1;
                                                dragStartX = 0;
                                                if (itemIndex > 0) {
                                                    itemIndex--;


                                                }
                                            }
                                            break;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }

                            break;
                        case 2:
                        case 3:
                            // Rows 2 and 3 open the upgrade page, where cursorRow2 keeps telling
                            // them apart.
                            state = 2;
                            break;
                        case 5:
                            // menuIndex chooses the target screen; the ids belong to GameEngine.
                            // menuIndex never reaches 6 while menuCount is 6.
                            switch (menuIndex) {
                                case 0:
                                    game.showScreen((short) 14);
                                    break;
                                case 1:
                                    game.showScreen((short) 36);
                                    break;
                                case 2:
                                    game.showScreen((short) 37);
                                    break;
                                case 3:
                                    game.showScreen((short) 40);
                                    break;
                                case 4:
                                    game.showScreen((short) 39);
                                    break;
                                case 5:
                                    game.showScreen((short) 41);
                                    break;
                                case 6:
                                    game.showScreen((short) 27);
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 2: {
                    switch (cursorRow2) {
                        case 2: {  // item list -> confirm purchase
                            // A pending outcome flag is cleared first, in this fixed order, and
                            // the press ends there. Only a press with none of them set goes on to
                            // price and buy.
                            if (buyBlocked) {
                                buyBlocked = false;
                                confirming2 = false;
                                break;
                            }
                            if (musicMuted) {
                                musicMuted = false;
                                confirming2 = false;
                                break;
                            }
                            if (confirmedUnit) {
                                confirmedUnit = false;
                                confirming2 = false;
                                // Clearing confirmedUnit also disarms confirming2, so after a paid
                                // purchase the third press returns to a neutral cursor.
                                refreshPending = false;
                                break;
                            }
                            if (blockedAdjacent) {
                                blockedAdjacent = false;
                                break;
                            }
                            if (blockedRight) {
                                blockedRight = false;
                                break;
                            }
                            if (blockedPrev) {
                                blockedPrev = false;
                                break;
                            }
                            if (blockedDown) {
                                blockedDown = false;
                                break;
                            }
                            if (blockedLevel) {
                                blockedLevel = false;
                                break;
                            }
                            if (blockedBottom) {
                                blockedBottom = false;
                                break;
                            }
                            // The price comes from the entry's column 0 and its next level, column
                            // 1 plus 1, and is narrowed to a byte.
                            byte price = Formatter.computeCost(
                                    GameWorld.roster[(int) col].itemIds[(int) itemCursor][0],
                                    GameWorld.roster[(int) col].itemIds[(int) itemCursor][1] + 1);
                            // This second press pays: price leaves entries[75][1] and the level
                            // rises by one. The checks below then run again with the new level and
                            // the price computed before the rise.
                            if (confirming2) {
                                confirmedUnit = true;
                                GameTable.entries[75][1] -= price;
                                GameWorld.roster[(int) col].itemIds[(int) itemCursor][1]++;
                                // Buying unlocks entries: entry 0 reaching level 2 opens entries 1
                                // and 4, entry 1 at level 2 opens 2 and 5, and entry 2 at level 5
                                // opens 3 and 6. For example, itemCursor 0 going from 1 to 2 sets
                                // itemIds[1][1] and itemIds[4][1] to 1.
                                if (itemCursor == 0 && GameWorld.roster[(int) col].itemIds[(int) itemCursor][1] == 2) {
                                    GameWorld.roster[(int) col].itemIds[itemCursor + 1][1] = 1;
                                    GameWorld.roster[(int) col].itemIds[itemCursor + 4][1] = 1;
                                    refreshPending = true;
                                } else if (itemCursor == 1 && GameWorld.roster[(int) col].itemIds[(int) itemCursor][1] == 2) {
                                    GameWorld.roster[(int) col].itemIds[itemCursor + 1][1] = 1;
                                    GameWorld.roster[(int) col].itemIds[itemCursor + 4][1] = 1;
                                    refreshPending = true;
                                } else if (itemCursor == 2 && GameWorld.roster[(int) col].itemIds[(int) itemCursor][1] == 5) {
                                    GameWorld.roster[(int) col].itemIds[itemCursor + 1][1] = 1;
                                    GameWorld.roster[(int) col].itemIds[itemCursor + 4][1] = 1;
                                    refreshPending = true;
                                }
                            }
                            // Level 5 is the cap. Reaching or exceeding it forces the level to 5,
                            // sets buyBlocked and disarms the purchase, including one just paid.
                            if (GameWorld.roster[(int) col].itemIds[(int) itemCursor][1] >= 5) {
                                GameWorld.roster[(int) col].itemIds[(int) itemCursor][1] = 5;
                                buyBlocked = true;
                                confirming2 = false;
                                confirmedUnit = false;
                                refreshPending = false;
                                break;
                            }
                            // A balance below the price refuses the purchase; the flag is cleared
                            // on the next confirm.
                            if (GameTable.entries[75][1] < price) {
                                musicMuted = true;
                                break;
                            }
                            // Prerequisites for entries 1 to 3 look one entry back. Entry 1 is
                            // refused while entry 0 is at level 1, entry 2 needs entry 1 above
                            // level 1, and entry 3 needs entry 2 at level 5.
                            if (itemCursor == 1 && GameWorld.roster[(int) col].itemIds[itemCursor - 1][1] == 1) {
                                blockedAdjacent = true;
                                break;
                            }
                            if (itemCursor == 2 && (GameWorld.roster[(int) col].itemIds[itemCursor - 1][1] == 0 || GameWorld.roster[(int) col].itemIds[itemCursor - 1][1] == 1)) {
                                blockedRight = true;
                                break;
                            }
                            if (itemCursor == 3 && GameWorld.roster[(int) col].itemIds[itemCursor - 1][1] != 5) {
                                blockedPrev = true;
                                break;
                            }
                            // Entries 4 to 6 mirror entries 1 to 3 against entries 0 to 2, four
                            // back. For example, entry 5 with entry 1 at level 0 or 1 sets
                            // blockedLevel.
                            if (itemCursor == 4 && GameWorld.roster[(int) col].itemIds[itemCursor - 4][1] == 1) {
                                blockedDown = true;
                                break;
                            }
                            if (itemCursor == 5 && (GameWorld.roster[(int) col].itemIds[itemCursor - 4][1] == 0 || GameWorld.roster[(int) col].itemIds[itemCursor - 4][1] == 1)) {
                                blockedLevel = true;
                                break;
                            }
                            if (itemCursor == 6 && GameWorld.roster[(int) col].itemIds[itemCursor - 4][1] != 5) {
                                blockedBottom = true;
                                break;
                            }
                            // Every check passed, so this press only arms the purchase; the price
                            // is charged on the next confirm press.
                            confirming2 = true;
                            break;
                        }
                        case 1:
                            quality = 2;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The first two buttons step buttonMode down or up through 0..itemsPerPage with wrap-around;
     * for example, prev at 0 gives 6 and next at 6 gives 0. The third runs the selected action.
     */
    private void handleButtonTouch(int px, int py) {
        if (inRect(px, py, buttonBounds[0])) {
            if (buttonMode > 0) {
                buttonMode--;
            } else {
                buttonMode = itemsPerPage;
            }
        } else if (inRect(px, py, buttonBounds[1])) {
            if (buttonMode < itemsPerPage) {
                buttonMode++;
            } else {
                buttonMode = 0;
            }
        } else if (inRect(px, py, buttonBounds[2])) {
            runSelectedAction();
        }
    }


    /**
     * Touch version of the save-slot picker. A direct hit on a listBounds rectangle picks slot 0,
     * 1 or 2 first, and then the arrows in buttonAreas 0 and 1 step the slot within 0..2. Area 4
     * confirms: an unused slot toggles noArchive, while a used one calls commitSave and then
     * runCommand.
     */
    private void handleListTouch(int px, int py) {
        if (inRect(px, py, listBounds[0])) {
            game.selectedSlot = 0;
        }
        if (inRect(px, py, listBounds[1])) {
            game.selectedSlot = 1;
        }
        if (inRect(px, py, listBounds[2])) {
            game.selectedSlot = 2;
        }

        if (inRect(px, py, buttonAreas[0])) {
            if (game.selectedSlot <= 0) {
                game.selectedSlot = 0;
            } else {
                game.selectedSlot--;
            }
        } else if (inRect(px, py, buttonAreas[1])) {
            if (game.selectedSlot >= 2) {
                game.selectedSlot = 2;
            } else {
                game.selectedSlot++;
            }
        } else if (inRect(px, py, buttonAreas[4])) {
            if (!game.slotUsed[game.selectedSlot]) {
                noArchive = !noArchive;
            } else {
                game.commitSave();
                game.runCommand((short) 6);
            }
        }

        // Checked apart from the chain above, so a touch inside both area 5 and another area acts
        // on both.
        if (inRect(px, py, buttonAreas[5])) {
            game.showScreen(game.returnScreen);
        }

    }

    /**
     * Key version of the save-slot picker: group C and group A step the slot within 0..2 without
     * wrap-around. F or G confirms with the same unused or used slot rule as the touch version.
     */
    private void handleOptionKey(int key) {
        if (InputQueue.consumeKeyGroupC(key, false)) {
            if (game.selectedSlot <= 0) {
                game.selectedSlot = 0;
            } else {
                game.selectedSlot--;
            }
        } else if (InputQueue.consumeKeyGroupA(key, false)) {
            if (game.selectedSlot >= 2) {
                game.selectedSlot = 2;
            } else {
                game.selectedSlot++;
            }
        } else if (InputQueue.consumeKeyGroupF(key, false) || InputQueue.consumeKeyGroupG(key, false)) {
            if (!game.slotUsed[game.selectedSlot]) {
                noArchive = !noArchive;
            } else {
                game.commitSave();
                game.runCommand((short) 6);
            }
        }

        // Back is tested after the chain rather than inside it, so group H is checked on every
        // key, whatever matched above.
        if (InputQueue.consumeKeyGroupH(key, false)) {
            game.showScreen(game.returnScreen);
        }
    }


    /**
     * Area 5 returns to game.returnScreen. Music region 0 turns sound on and region 1 turns it
     * off; every region is tested, and other indices have no effect.
     */
    private void handleTouchMusic(int px, int py) {
        if (inRect(px, py, buttonAreas[5])) {
            game.showScreen(game.returnScreen);
        }

        for (int i = 0; i < musicRegions.length; i++) {
            if (inRect(px, py, musicRegions[i])) {
                switch (i) {
                    case 0:  // Sound ON
                        // Turning sound on creates the player the first time; later it resumes the
                        // existing one. Nothing happens if sound is already on.
                        if (!MidiPlayer.soundEnabled) {
                            MidiPlayer.soundEnabled = true;
                            if (game.musicPlayer == null) {
                                game.createMusicPlayer();
                            } else {
                                game.musicPlayer.play();
                            }
                        }
                        break;
                    case 1:  // Sound OFF
                        // Turning sound off rewinds the player instead of discarding it, so the
                        // next on press can call play on the same instance.
                        if (MidiPlayer.soundEnabled) {
                            MidiPlayer.soundEnabled = false;
                            game.musicPlayer.rewind();
                        }
                        break;
                }
            }
        }


    }

    /**
     * Key version of the sound page: group H goes back, group C turns sound on and group A turns
     * it off, with the same effects as the touch regions.
     */
    private void handleKeyMusic(int key) {
        if (InputQueue.consumeKeyGroupH(key, false)) {
            game.showScreen(game.returnScreen);
        } else if (InputQueue.consumeKeyGroupC(key, false)) {
            if (!MidiPlayer.soundEnabled) {
                MidiPlayer.soundEnabled = true;
                if (game.musicPlayer == null) {
                    game.createMusicPlayer();
                } else {
                    game.musicPlayer.play();
                }
            }
        } else if (InputQueue.consumeKeyGroupA(key, false)) {
            if (MidiPlayer.soundEnabled) {
                MidiPlayer.soundEnabled = false;
                game.musicPlayer.rewind();
            }
        }

    }

    /**
     * Opens the screen for buttonMode 0..6; the ids belong to GameEngine. Modes 0, 5 and 6 switch
     * to another screen when PayManager.payEnabled is set. Mode 0 without payment also runs
     * command 6, and any other buttonMode does nothing.
     */
    public void runSelectedAction() {
        switch (buttonMode) {
            case 0:
                if (PayManager.payEnabled) {
                    game.showScreen((short) 201);
                } else {
                    game.showScreen((short) 35);
                    game.runCommand((short) 6);
                }
                break;
            case 1:
                game.showScreen((short) 9);
                break;
            case 2:
                game.showScreen((short) 1);
                break;
            case 3:
                game.showScreen((short) 3);
                break;
            case 4:
                game.showScreen((short) 2);
                break;
            case 5:
                if (PayManager.payEnabled) {
                    game.showScreen((short) 202);
                } else {
                    game.showScreen((short) 42);
                }
                break;
            case 6:
                if (PayManager.payEnabled) {
                    game.showScreen((short) 203);
                } else {
                    game.showScreen((short) 27);
                }
                break;
        }
    }


}
