/*
 * Turns a pointer tap into a change of screen, page or menu state. An open dialog message is
 * checked first, then game.screenState picks the handler. Most screens either cycle a page counter
 * or switch to another screen, and one screen sends board commands. Screen 22 runs a three-level
 * menu in handleNavigation. Level 0 picks one of six rows, level 1 works inside the chosen row,
 * and level 2 upgrades skills. The cursors and flags persist between taps, so the result of a tap
 * depends on what earlier taps left set.
 */
package unnamed;
import javax.microedition.lcdui.Image;

/**
 * Cursors live on the instance, while the upgrade flags, the shared touch rectangles and game are
 * static and shared by every instance. game has no initialiser here, so it must be assigned before
 * handleTouch runs or the first dereference throws.
 */
public class ShopScreen {
    private static byte lastSelection = -1;
    public Image buttonImage;
    public static Image backgroundImage;
    /**
     * The rectangle tested only while Dialog.getInstance().message is non-null. A tap inside it
     * dismisses the dialog, and no screen sees that tap.
     */
    public static int[] closeButtonBounds;
    public static Image backImage;
    public static Image frameImage;
    public Image arrowImage2;
    public Image backdrop;
    public Image frameBottomRight;
    /**
     * Touch rectangles indexed by role. In handleNavigation, 0 steps back, 1 steps forward, 2 and
     * 3 move sideways, 4 confirms, 5 goes back a level and 6 leaves for screen 14.
     */
    public static int[][] buttonAreas;
    /**
     * Menu depth used by handleNavigation: 0 picks a row, 1 acts inside it, 2 runs the
     * skill-upgrade dialog. Button 5 lowers it by one.
     */
    private byte state;
    static Screen game;

    /**
     * Row chosen at level 0, always kept in 0..5 by wrapping. Row 1 is the item panels, rows 2 and
     * 3 lead to level 2, and row 5 is the screen menu.
     */
    int cursorRow2 = 0;
    /**
     * Board member index, clamped to 0..Board.size-1 by the sideways buttons. Level 2 upgrades
     * this member's skills, and ids 71 to 74 raise its stats.
     */
    int col = 0;

    /**
     * Screen-menu cursor, wrapped within 0..menuCount-1. A confirm in row 5 maps it to a screen
     * id.
     */
    int menuIndex = 0;
    int menuCount = 6;
    final int slotCount = 6;

    /**
     * Two tap regions: index 0 is the affirmative choice on screens 5, 27 and 41, index 1 the
     * other choice.
     */
    public int[][] arrowAreas;

    public static int panelWidth;

    /**
     * Upper bound for currentPage, which cycles through 0..labelCount inclusive.
     */
    private int labelCount;

    private byte currentPage = 0;

    public int[][] labelBounds;

    /**
     * Upper bound for detailPageIndex, which cycles through 0..detailPageCount inclusive.
     */
    private int detailPageCount;

    private byte detailPageIndex = 0;

    public int[][] detailRects;

    /**
     * Row 3 counter at level 2, clamped to 0..6.
     */
    byte progress = 0;
    /**
     * Skill row being upgraded at level 2, clamped to 0..6. It indexes skills[itemCursor] of
     * member col.
     */
    public static byte itemCursor = 0;

    /**
     * These level-2 flags each mark a message on screen. While any is set, itemCursor cannot move,
     * and the next confirm only clears one of them.
     */
    private static boolean buyBlocked = false;
    private static boolean musicMuted = false;
    private static boolean confirming2 = false;
    private static boolean confirmedUnit = false;
    private static boolean blockedAdjacent = false;
    private static boolean blockedRight = false;
    private static boolean blockedPrev = false;
    private static boolean blockedDown = false;
    private static boolean blockedLevel = false;
    private static boolean blockedBottom = false;
    /**
     * Set when an upgrade unlocks further skills. It is cleared by the dismiss that clears
     * confirmedUnit and by going back from level 2.
     */
    private static boolean refreshPending = false;

    /**
     * Scroll offset of the panel-0 list. Subtracting it from cursorIndex gives the cursor's row in
     * the visible window.
     */
    int dragStart = 0;
    /**
     * Number of entries in itemGrid, the upper bound for cursorIndex.
     */
    public static int itemCount = 0;
    public static int cursorIndex = 0;
    /**
     * Visible row of the panel-0 cursor, worked out when an item is picked.
     */
    public static int actionRow;
    /**
     * Action chosen at quality 1 of panel 0: 0 leads to equipping, 1 sells.
     */
    public static int actionIndex;
    /**
     * Panel-0 entries. Column 0 holds an item id, which indexes Inventory.counts and the Inventory
     * lookups.
     */
    short[][] itemGrid;

    private boolean isOpen = false;
    /**
     * Set after a sale. The next confirm on the sell action clears it and returns to item
     * selection without selling again.
     */
    private boolean isLocked = false;

    /**
     * Result flags for the panel-1 effects. Any one set means the next confirm clears them all and
     * goes back to quality 0.
     */
    private boolean attackDone = false;
    private boolean isFocused = false;
    private boolean mixedDone = false;
    private boolean goldDone = false;
    private boolean healPending = false;
    private boolean atkDone = false;
    private boolean defDone = false;
    /**
     * Member chosen to receive equipment, clamped to 0..Board.size-1.
     */
    private int leftIndex = 0;

    /**
     * Equip outcome flags. The next confirm at quality 2 only clears them; the consumed flag also
     * returns to quality 0.
     */
    private boolean equipNotAllowed = false;
    private boolean consumed = false;
    private boolean cantAfford = false;

    /**
     * Scroll offset of the panel-1 list, used like dragStart.
     */
    int dragStartX = 0;

    /**
     * Number of entries in itemAreas, the upper bound for itemIndex.
     */
    public static int itemCount2 = 0;

    public static int itemIndex = 0;
    /**
     * Visible row of the panel-1 cursor, itemIndex minus dragStartX.
     */
    public static int dragOffsetX = 0;
    /**
     * Panel-1 entries. Column 0 is an item id that selects the effect, and column 1 must be
     * non-zero for ids 60 to 67 to apply.
     */
    short[][] itemAreas;

    private boolean dragging = false;
    /**
     * Set when ids 68 to 70 are chosen at quality 1. These stop before member selection, and the
     * next confirm returns to quality 0.
     */
    private boolean blockedRow = false;
    /**
     * Member chosen to receive a panel-1 effect, clamped to 0..Board.size-1.
     */
    private int pendingCount = 0;

    /**
     * Which row-1 list is active: 0 uses itemGrid and cursorIndex, 1 uses itemAreas and itemIndex.
     * Sideways buttons at quality 0 switch it.
     */
    int panel = 1;
    /**
     * Step inside a row-1 panel: 0 picks an item, 1 picks an action, 2 picks a member and carries
     * the action out.
     */
    byte quality = 0;

    int cost = 0;
    short buyAmount = 1;

    /**
     * Dialog dismissal takes priority over everything else. After that, the tap goes to the branch
     * for game.screenState, and states without a case ignore it.
     */
    public void handleTouch(int px, int py) {
        // The return stops the tap that closed the dialog from also acting on the screen beneath.
        if (Dialog.getInstance().message != null && isInside(px, py, closeButtonBounds)) {
            Dialog.getInstance().dismiss();
            return;
        }
        switch (game.screenState) {
            case 1:
                // Tapping the label flips the page and wraps. For example, with labelCount 2, taps
                // give 1, 2, 0.
                if (isInside(px, py, labelBounds[1])) {
                    currentPage++;
                    if (currentPage > labelCount) currentPage = 0;
                } else if (isInside(px, py, buttonAreas[5])) {
                    // buttonAreas[5] returns to the screen stored in game.returnScreen.
                    game.showScreen(game.returnScreen);
                }
                break;
            case 2:
                if (isInside(px, py, detailRects[1])) {
                    detailPageIndex++;
                    if (detailPageIndex > detailPageCount) {
                        detailPageIndex = 0;
                    }
                } else if (isInside(px, py, buttonAreas[5])) {
                    game.showScreen(game.returnScreen);
                }
                break;
            case 3:
                handleGridTouch(px, py);
                break;
            case 5:
                // Both choices set Flags.enabled and go to screen 6 with sub-state 0. Only the
                // affirmative one calls resetScreen first.
                if (isInside(px, py, arrowAreas[0])) {
                    Flags.enabled = true;
                    game.resetScreen();
                    game.showScreen((short) 6);
                    game.setSubState((short) 0);
                } else if (isInside(px, py, arrowAreas[1])) {
                    Flags.enabled = false;
                    game.showScreen((short) 6);
                    game.setSubState((short) 0);
                }
                break;
            case 6:
                // Taps are ignored until game.archive reports ready.
                if (game.archive.isReady()) {
                    handleMainTouch(px, py);
                }
                break;
            case 9:
                handleListTouch(px, py);
                break;
            case 14:
                if (game.archive.isReady()) {
                    // Buttons 0 to 3 send board commands 4 to 7, each with argument 1, in the same
                    // order.
                    if (isInside(px, py, buttonAreas[0])) {
                        Board.commands.apply((byte) 4, (byte) 1);
                    } else if (isInside(px, py, buttonAreas[1])) {
                        Board.commands.apply((byte) 5, (byte) 1);
                    } else if (isInside(px, py, buttonAreas[2])) {
                        Board.commands.apply((byte) 6, (byte) 1);
                    } else if (isInside(px, py, buttonAreas[3])) {
                        Board.commands.apply((byte) 7, (byte) 1);
                    } else if (isInside(px, py, buttonAreas[4])) {
                        // A pending dialog choice is shown and cleared instead of opening the
                        // menu. Otherwise screen 22 opens at level 0 with the menu cursor on 4.
                        if (Dialog.getInstance().choice == null) {
                            menuIndex = 4;
                            game.showScreen((short) 22);
                            state = 0;
                        } else {
                            Dialog.view.show(Dialog.getInstance().choice);
                            Dialog.getInstance().choice = null;
                        }
                    } else if (isInside(px, py, buttonAreas[6])) {
                        handleExtraButton();
                    } else if (isInside(px, py, buttonAreas[5])) { }
                }
                break;
            case 16:
                skipPage();
                break;
            case 17:
                handleTouch3(px, py);
                break;
            case 20:
                finishDelay();
                break;
            case 22:
                handleNavigation(px, py);
                break;
            case 27:
                if (isInside(px, py, arrowAreas[0])) {
                    game.showScreen((short) 42);
                } else if (isInside(px, py, arrowAreas[1])) {
                    game.showScreen(game.returnScreen);
                }
                break;
            case 32:
                game.overlay.handleTouch(px, py);
                break;
            case 33:
                handleTap();
                break;
            // Any tap on this screen moves to screen 6, whatever was touched.
            case 34:
                game.showScreen((short) 6);
                break;
            case 36:
                handleTouch2(px, py);
                break;
            case 37:
                handleListTouch(px, py);
                break;
            case 39:
                // Same page cycling as screen 1.
                if (isInside(px, py, labelBounds[1])) {
                    currentPage++;
                    if (currentPage > labelCount) currentPage = 0;
                } else if (isInside(px, py, buttonAreas[5])) {
                    game.showScreen(game.returnScreen);
                }
                break;
            case 40:
                handleGridTouch(px, py);
                break;
            case 41:
                if (isInside(px, py, arrowAreas[0])) {
                    game.showScreen((short) 6);
                } else if (isInside(px, py, arrowAreas[1])) {
                    game.showScreen(game.returnScreen);
                }
                break;
            case 42:
                handlePointer(px, py);
                break;
        }

    }

    /**
     * Areas are tested in the order 0 to 6 and the first hit wins. The meaning of the hit then
     * depends on state, cursorRow2, panel and quality, in that nesting.
     */
    private void handleNavigation(int px, int py) {
        if (isInside(px, py, buttonAreas[0])) {
            switch (state) {
                case 0:
                    // Row selection wraps: stepping back from row 0 lands on row 5.
                    if (cursorRow2 <= 0) cursorRow2 = 5;
                    else cursorRow2--;
                    break;
                case 1:
                    switch (cursorRow2) {
                        case 1:
                            switch (panel) {
                                case 0:
                                    switch (quality) {
                                        case 0:
                                            // Clamped at the first entry rather than wrapped.
                                            if (cursorIndex <= 0) cursorIndex = 0;
                                            else cursorIndex--;
                                            // falls through: the action choice is reset as well
                                        case 1:
                                            // At quality 1 this button selects action 0 (equip)
                                            // and button 1 selects action 1 (sell).
                                            actionIndex = 0;
                                            break;
                                        case 2:
                                            // Member choice for equipping stops at 0.
                                            if (leftIndex <= 0) leftIndex = 0;
                                            else leftIndex--;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    switch (quality) {
                                        case 0:
                                            if (itemIndex <= 0) itemIndex = 0;
                                            else itemIndex--;
                                            break;
                                        case 2:
                                            if (pendingCount <= 0) pendingCount = 0;
                                            else pendingCount--;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 5:
                            // Wraps to the last entry. With menuCount 6, stepping back from 0
                            // gives 5.
                            if (menuIndex <= 0) {
                                menuIndex = menuCount - 1;
                            } else {
                                menuIndex--;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (cursorRow2) {
                        case 2:
                            // Movement is frozen while any message flag is up, so a visible
                            // message always refers to the current row.
                            if (!buyBlocked && !musicMuted && !confirming2 && !confirmedUnit
                                    && !blockedAdjacent && !blockedRight && !blockedPrev && !blockedDown && !blockedLevel && !blockedBottom) {
                                if (itemCursor <= 0) {
                                    itemCursor = 0;
                                } else {
                                    itemCursor--;
                                }
                            }
                            break;
                        case 3:
                            if (progress <= 0) {
                                progress = 0;
                            } else {
                                progress--;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else if (isInside(px, py, buttonAreas[1])) {
            switch (state) {
                case 0:
                    // Wraps forward: row 5 moves to row 0.
                    if (cursorRow2 >= 5) {
                        cursorRow2 = 0;
                    } else {
                        cursorRow2++;
                    }
                    break;
                case 1:
                    switch (cursorRow2) {
                        case 1:
                            switch (panel) {
                                case 0:
                                    switch (quality) {
                                        case 0:
                                            // Clamped to the last entry. For example, with
                                            // itemCount 4 the cursor stops at 3.
                                            if (cursorIndex >= itemCount - 1) {
                                                cursorIndex = itemCount - 1;
                                            } else {
                                                cursorIndex++;
                                            }
                                            break;
                                        case 1:
                                            actionIndex = 1;
                                            break;
                                        case 2:
                                            // Member index stops at the last board member.
                                            if (leftIndex >= Board.size - 1) {
                                                leftIndex = Board.size - 1;
                                            } else {
                                                leftIndex++;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // falls through: the item panel's cursor moves too
                                case 1:
                                    switch (quality) {
                                        case 0:
                                            if (itemIndex >= itemCount2 - 1) {
                                                itemIndex = itemCount2 - 1;
                                            } else {
                                                itemIndex++;
                                            }
                                            break;
                                        case 2:
                                            if (pendingCount >= Board.size - 1) {
                                                pendingCount = Board.size - 1;
                                            } else {
                                                pendingCount++;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 5:
                            // Wraps forward: with menuCount 6, index 5 moves to 0.
                            if (menuIndex >= menuCount - 1) {
                                menuIndex = 0;
                            } else {
                                menuIndex++;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (cursorRow2) {
                        case 2:
                            if (!buyBlocked && !musicMuted && !confirming2 && !confirmedUnit
                                    && !blockedAdjacent && !blockedRight && !blockedPrev && !blockedDown && !blockedLevel && !blockedBottom) {
                                // Seven skill rows, 0 to 6, so the cursor stops at 6.
                                if (itemCursor >= 6) {
                                    itemCursor = 6;
                                } else {
                                    itemCursor++;
                                }
                            }
                            break;
                        case 3:
                            if (progress >= 6) {
                                progress = 6;
                            } else {
                                progress++;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else if (isInside(px, py, buttonAreas[2])) {
            switch (state) {
                case 1:
                    switch (cursorRow2) {
                        // Rows 0, 2 and 3 use these buttons to change the member col.
                        case 0:
                        case 3:
                            if (col <= 0) {
                                col = 0;
                            } else {
                                col--;
                            }
                            break;
                        case 1:
                            switch (panel) {
                                case 0:
                                    switch (quality) {
                                        case 0:
                                            // Only while picking an item: moving left swaps to
                                            // panel 1 with its cursor at the top. Later steps are
                                            // not interrupted.
                                            panel = 1;
                                            itemIndex = 0;
                                            break;
                                        case 2:
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            if (col <= 0) {
                                col = 0;
                            } else {
                                col--;
                            }
                            break;
                        case 5:
                            // In row 5, moving left leaves the menu back to row selection.
                            state = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else if (isInside(px, py, buttonAreas[3])) {
            switch (state) {
                case 1:
                    switch (cursorRow2) {
                        case 0:
                        case 3:
                            if (col >= Board.size - 1) {
                                col = Board.size - 1;
                            } else {
                                col++;
                            }
                            break;
                        case 1:
                            switch (panel) {
                                case 1:
                                    switch (quality) {
                                        case 0:
                                            // Mirror of the left button: panel 1 at quality 0
                                            // swaps to panel 0 with its cursor at the top.
                                            panel = 0;
                                            cursorIndex = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            if (col >= Board.size - 1) {
                                col = Board.size - 1;
                            } else {
                                col++;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else if (isInside(px, py, buttonAreas[4])) {
            switch (state) {
                case 0:
                    switch (cursorRow2) {
                        case 1:
                            // Entering row 1 resets both list scroll offsets. Row 4 has no case,
                            // so confirming it does nothing.
                            state = 1;
                            dragStart = 0;
                            dragStartX = 0;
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
                case 1:
                    switch (cursorRow2) {
                        case 1:
                            switch (panel) {
                                case 0:
                                    switch (quality) {
                                        case 0:
                                            // With an empty list the panel stays at item
                                            // selection.
                                            if (0 == itemCount) {
                                                isOpen = false;
                                            } else {
                                                quality = 1;
                                                isOpen = true;
                                                // Example: cursorIndex 7 with dragStart 5 gives
                                                // visible row 2.
                                                actionRow = cursorIndex - dragStart;
                                            }
                                            break;
                                        case 1:
                                            switch (actionIndex) {
                                                case 0:
                                                    quality = 2;
                                                    break;
                                                case 1:
                                                    // A second confirm after a sale only acknowledges
                                                    // it, so one tap never sells twice.
                                                    if (isLocked) {
                                                        isLocked = false;
                                                        quality = 0;
                                                        return;
                                                    } else {
                                                        if (0 == itemCount || itemGrid == null) {
                                                            isOpen = false;
                                                        } else {
                                                            cost = 0;

                                                            // items sell for a quarter of their price
                                                            cost = Inventory.priceOf(Inventory.counts[itemGrid[cursorIndex][0]][0]) / 4;
                                                            Inventory.spendMoney(cost);
                                                            // Stock count is column 1. At 0 the entry's column 0
                                                            // becomes -1, the scroll resets and the cursor steps
                                                            // back a row. For example, the last copy at
                                                            // cursorIndex 3 leaves the cursor at 2.
                                                            Inventory.counts[itemGrid[cursorIndex][0]][1]--;
                                                            isLocked = true;
                                                            isOpen = false;
                                                            if (Inventory.counts[itemGrid[cursorIndex][0]][1] == 0) {
                                                                Inventory.counts[itemGrid[cursorIndex][0]][0] = -1;
                                                                dragStart = 0;
                                                                if (cursorIndex > 0) {
                                                                    cursorIndex--;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 2:
                                            // A message left by the previous attempt is cleared
                                            // before anything else happens.
                                            if (equipNotAllowed || cantAfford) {
                                                cantAfford = false;
                                                equipNotAllowed = false;
                                            } else if (consumed) {
                                                quality = 0;
                                                consumed = false;
                                            } else {
                                                int tier = Inventory.tierOf(itemGrid[cursorIndex][0]);
                                                int type = Inventory.typeOf(itemGrid[cursorIndex][0]);
                                                int none = -1;

                                                int level = Inventory.levelOf(itemGrid[cursorIndex][0]);
                                                // The item's tier must match the member: tier t fits
                                                // member t-1, and tier 4 fits any member. For
                                                // example, a tier-2 item only goes on member 1.
                                                if (tier - 1 != leftIndex && tier != 4) {
                                                    equipNotAllowed = true;
                                                    return;
                                                }

                                                // Blocks the equip when the item's level exceeds the
                                                // member's getMaxMp value.
                                                if (Board.members[leftIndex].getMaxMp() < level) {
                                                    cantAfford = true;
                                                    break;
                                                }

                                                // The previous item in that slot is saved before the
                                                // overwrite so addItem can return it to stock
                                                // afterwards.
                                                short oldId = Board.members[leftIndex].equipSlots[type];
                                                // Only the slot whose index equals type is written;
                                                // the loop visits every slot to reach it.
                                                for (int slot = 0; slot < Board.members[leftIndex].equipSlots.length; slot++) {
                                                    if (slot == type) {
                                                        Board.members[leftIndex].equipSlots[type] = itemGrid[cursorIndex][0];
                                                    }
                                                }

                                                // One copy leaves stock, with the same empty-entry
                                                // handling as a sale.
                                                Inventory.counts[itemGrid[cursorIndex][0]][1]--;
                                                if (Inventory.counts[itemGrid[cursorIndex][0]][1] == 0) {
                                                    Inventory.counts[itemGrid[cursorIndex][0]][0] = -1;
                                                    dragStart = 0;
                                                    if (cursorIndex > 0) {
                                                        cursorIndex--;
                                                    }
                                                }
                                                Inventory.addItem((short) oldId, (short) 1);
                                                // Marks the equip as done; the next confirm returns
                                                // to item selection.
                                                consumed = true;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    switch (quality) {
                                        case 0:
                                            if (itemCount2 == 0) {
                                                break;
                                            } else {
                                                quality = 1;
                                                dragging = true;
                                                // Same visible-row arithmetic as actionRow, using
                                                // the panel-1 offset.
                                                dragOffsetX = itemIndex - dragStartX;
                                            }
                                            break;
                                        case 1:
                                            if (blockedRow) {
                                                blockedRow = false;
                                                quality = 0;
                                                return;
                                            } else {
                                                if (0 != itemCount2) {
                                                    if (itemIndex < itemCount2) {
                                                        // Ids 68 to 70 end the flow here: blockedRow is set
                                                        // and member selection is never reached.
                                                        switch (itemAreas[itemIndex][0]) {
                                                            case 68:
                                                            case 69:
                                                            case 70:
                                                                blockedRow = true;
                                                                dragging = false;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                }
                                                if (!blockedRow) {
                                                    quality = 2;
                                                }
                                            }
                                            break;
                                        case 2:
                                            if (attackDone || isFocused || mixedDone || goldDone || atkDone || healPending || defDone) {
                                                attackDone = false;
                                                isFocused = false;
                                                mixedDone = false;
                                                goldDone = false;
                                                atkDone = false;
                                                healPending = false;
                                                defDone = false;
                                                quality = 0;
                                                return;
                                            } else {
                                                if (0 != itemCount2) {
                                                    if (itemIndex < itemCount2) {
                                                        switch (itemAreas[itemIndex][0]) {

                                                            // Ids 60 to 62 apply a value scaled from the
                                                            // member's getAttack, through equipItem with false.
                                                            // The effect only applies when getCount and column 1
                                                            // are both non-zero.
                                                            case 60:
                                                            case 61:
                                                            case 62:
                                                                if (Inventory.getCount(itemAreas[itemIndex][0]) != 0 && itemAreas[itemIndex][1] != 0) {
                                                                    Board.members[pendingCount].equipItem(
                                                                            Inventory.scaledValue(itemAreas[itemIndex][0], Board.members[pendingCount].getAttack()),
                                                                            false
                                                                    );
                                                                    attackDone = true;
                                                                }
                                                                break;
                                                            // Ids 63 to 65 apply a value scaled from the
                                                            // member's getDefense through setAccessory, gated on
                                                            // getBoostCount instead of getCount.
                                                            case 63:
                                                            case 64:
                                                            case 65:
                                                                if (Inventory.getBoostCount(itemAreas[itemIndex][0]) != 0 && itemAreas[itemIndex][1] != 0) {
                                                                    Board.members[pendingCount].setAccessory(
                                                                            Inventory.scaledBonus(itemAreas[itemIndex][0], Board.members[pendingCount].getDefense())
                                                                    );
                                                                    isFocused = true;
                                                                }
                                                                break;
                                                            // Ids 66 and 67 apply both the attack-scaled and the
                                                            // defence-scaled value.
                                                            case 66:
                                                            case 67:
                                                                if (Inventory.getCount(itemAreas[itemIndex][0]) != 0 && itemAreas[itemIndex][1] != 0) {
                                                                    Board.members[pendingCount].equipItem(
                                                                            Inventory.scaledValue(itemAreas[itemIndex][0], Board.members[pendingCount].getAttack()),
                                                                            false
                                                                    );
                                                                    Board.members[pendingCount].setAccessory(
                                                                            Inventory.scaledBonus(itemAreas[itemIndex][0], Board.members[pendingCount].getDefense())
                                                                    );
                                                                    mixedDone = true;
                                                                }
                                                                break;
                                                            // Ids 71 to 74 add a fixed bonus to stats index 2,
                                                            // 1, 0 and 3 of member col, not of pendingCount. No
                                                            // stock check is made here.
                                                            case 71:
                                                                Board.members[col].stats[2] += Inventory.getBonusK();
                                                                goldDone = true;
                                                                break;
                                                            case 72:
                                                                Board.members[col].stats[1] += Inventory.getBonusJ();
                                                                healPending = true;
                                                                break;
                                                            case 73:
                                                                Board.members[col].stats[0] += Inventory.getBonusD();
                                                                atkDone = true;
                                                                break;
                                                            case 74:
                                                                Board.members[col].stats[3] += Inventory.getBonusL();
                                                                defDone = true;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                }
                                                // The stock drop runs after the switch whichever
                                                // branch ran, with the same empty-entry handling as
                                                // panel 0.
                                                Inventory.counts[itemAreas[itemIndex][0]][1]--;
                                                if (0 == Inventory.counts[itemAreas[itemIndex][0]][1]) {
                                                    Inventory.counts[itemAreas[itemIndex][0]][0] = -1;
                                                    dragStartX = 0;
                                                    if (itemIndex > 0) {
                                                        itemIndex--;
                                                    }
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                        case 3:
                            // Rows 2 and 3 go on to level 2.
                            state = 2;
                            break;
                        case 5:
                            // Maps the menu cursor to a screen: 0 to 14, 1 to 36, 2 to 37, 3 to
                            // 40, 4 to 39, 5 to 41.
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
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (cursorRow2) {
                        case 1:
                            quality = 2;
                            break;
                        case 2: {
                            // a shown message is dismissed first
                            if (buyBlocked) {
                                buyBlocked = false;
                                confirming2 = false;
                                return;
                            }
                            if (musicMuted) {
                                musicMuted = false;
                                confirming2 = false;
                                return;
                            }
                            if (confirmedUnit) {
                                confirming2 = false;
                                confirmedUnit = false;
                                refreshPending = false;
                                return;
                            }
                            if (blockedAdjacent) {
                                blockedAdjacent = false;
                                return;
                            }
                            if (blockedRight) {
                                blockedRight = false;
                                return;
                            }
                            if (blockedPrev) {
                                blockedPrev = false;
                                return;
                            }
                            if (blockedDown) {
                                blockedDown = false;
                                return;
                            }
                            if (blockedLevel) {
                                blockedLevel = false;
                                return;
                            }
                            if (blockedBottom) {
                                blockedBottom = false;
                                return;
                            }
                            // skills[i][0] is the skill id and skills[i][1] its level. The cost
                            // asked for is that of the next level; for example, at level 2 it is
                            // the cost of level 3.
                            byte upgradeCost = SkillTable.costFor(Board.members[col].skills[itemCursor][0], Board.members[col].skills[itemCursor][1] + 1);
                            // Two-tap purchase. The first confirm passes the checks below and sets
                            // confirming2; the next confirm lands here and pays.
                            if (confirming2) {
                                confirmedUnit = true;
                                buyBlocked = false;
                                // the points are taken from inventory entry 75
                                Inventory.counts[75][1] -= upgradeCost;
                                Board.members[col].skills[itemCursor][1]++;
                                // reaching these levels unlocks the next skills
                                if (itemCursor == 0 && Board.members[col].skills[itemCursor][1] == 2) {
                                    // Example: skill 0 reaching 2 unlocks skills 1 and 4. Skill 1
                                    // reaching 2 unlocks 2 and 5. Skill 2 reaching 5 unlocks 3 and
                                    // 6.
                                    Board.members[col].skills[itemCursor + 1][1] = 1;
                                    Board.members[col].skills[itemCursor + 4][1] = 1;
                                    refreshPending = true;
                                } else if (itemCursor == 1 && Board.members[col].skills[itemCursor][1] == 2) {
                                    Board.members[col].skills[itemCursor + 1][1] = 1;
                                    Board.members[col].skills[itemCursor + 4][1] = 1;
                                    refreshPending = true;
                                } else if (itemCursor == 2 && Board.members[col].skills[itemCursor][1] == 5) {
                                    Board.members[col].skills[itemCursor + 1][1] = 1;
                                    Board.members[col].skills[itemCursor + 4][1] = 1;
                                    refreshPending = true;
                                }
                            }
                            // Runs on both taps. After a purchase it sees the raised level, so
                            // buying level 5 also raises the maximum message.
                            if (Board.members[col].skills[itemCursor][1] >= 5) {
                                Board.members[col].skills[itemCursor][1] = 5;
                                buyBlocked = true;
                                break;
                            }
                            // Example: 3 points against a cost of 4 raises this message and arms
                            // no purchase.
                            if (Inventory.counts[75][1] < upgradeCost) {
                                musicMuted = true;
                                break;
                            }
                            // prerequisite checks on the skill above
                            if (itemCursor == 1 && Board.members[col].skills[itemCursor - 1][1] == 1) {
                                // Skill 1 is refused while skill 0 is at exactly level 1.
                                blockedAdjacent = true;
                                break;
                            }
                            if (itemCursor == 2 && (Board.members[col].skills[itemCursor - 1][1] == 0 || Board.members[col].skills[itemCursor - 1][1] == 1)) {
                                // Skill 2 needs skill 1 at level 2 or more, and skill 3 needs
                                // skill 2 at level 5.
                                blockedRight = true;
                                break;
                            }
                            if (itemCursor == 3 && Board.members[col].skills[itemCursor - 1][1] != 5) {
                                blockedPrev = true;
                                break;
                            }
                            // Rows 4 to 6 repeat the rules for rows 1 to 3 against the skill four
                            // rows up. For example, row 5 tests skill 1.
                            if (itemCursor == 4 && Board.members[col].skills[itemCursor - 4][1] == 1) {
                                blockedDown = true;
                                break;
                            }
                            if (itemCursor == 5 && (Board.members[col].skills[itemCursor - 4][1] == 0 || Board.members[col].skills[itemCursor - 4][1] == 1)) {
                                blockedLevel = true;
                                break;
                            }
                            if (itemCursor == 6 && Board.members[col].skills[itemCursor - 4][1] != 5) {
                                blockedBottom = true;
                                break;
                            }
                            // All checks passed. The purchase is armed but nothing is spent until
                            // the next confirm.
                            confirming2 = true;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else if (isInside(px, py, buttonAreas[5])) {
            switch (state) {
                case 0:
                    // Backing out of level 0 leaves this menu for screen 14 with sub-state 22.
                    game.showScreen((short) 14);
                    game.setSubState((short) 22);
                    break;
                case 1:
                    // Back from level 1 clears the panel step and every panel message. Cursors,
                    // offsets and the active panel are kept.
                    state = 0;
                    quality = 0;
                    equipNotAllowed = false;
                    consumed = false;
                    cantAfford = false;
                    blockedRow = false;
                    attackDone = false;
                    isFocused = false;
                    mixedDone = false;
                    goldDone = false;
                    atkDone = false;
                    healPending = false;
                    defDone = false;
                    isLocked = false;
                    break;
                case 2:
                    // Back from level 2 returns to level 1 at quality 1 and clears every upgrade
                    // flag, so an armed but unconfirmed purchase is dropped.
                    state = 1;
                    quality = 1;
                    dragging = false;
                    buyBlocked = false;
                    musicMuted = false;
                    confirming2 = false;
                    confirmedUnit = false;
                    refreshPending = false;
                    blockedAdjacent = false;
                    blockedRight = false;
                    blockedPrev = false;
                    blockedDown = false;
                    blockedLevel = false;
                    blockedBottom = false;
                    break;
                default:
                    break;
            }
        } else if (isInside(px, py, buttonAreas[6])) {
            // Button 6 leaves for screen 14 from any level, without resetting the menu state.
            game.showScreen((short) 14);
        }

    }

}
