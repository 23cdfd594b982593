/*
 * Runs a pair-matching puzzle game on a full-screen MIDP Canvas. A background thread repaints at a
 * fixed interval, and paint both draws the screen chosen by GameConfig.screenId and applies
 * pending input, so most state changes happen inside paint. keyPressed and pointerPressed mostly
 * turn input into a one-byte pendingAction, which the current screen reads and then clears with
 * clearPendingAction. Each screen has load and release methods for its images, and the load must
 * run before screenId switches because paint uses those images without null checks. A round fills
 * a board with even counts of each cake type, removes equal pairs that tryConnect can join with a
 * path of at most two corners, and ends in a level win or a timeout that costs a life; high scores
 * are kept in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class LinkGameCanvas extends Canvas implements Runnable {
    private Image bgImage = null; //菜单背景图片

    private Image menuImage = null; //主菜单图片
    private Image indexImage = null; //箭头
    private Image bottomImage = null; //bottom1
    /**
     * Height of one menu label strip: mainmenu.png holds seven labels stacked vertically, so it is
     * the image height divided by 7.
     */
    private int menuItemHeight = 0;
    /**
     * Index of the highlighted main-menu entry, 0..6; it persists across returns to the menu, so
     * the last choice stays highlighted.
     */
    private int selectedIndex = 0;
    /**
     * Cycles 0..4, one step per painted frame on the menu screens, and is added to the arrow
     * offsets so the arrows bounce by up to four pixels.
     */
    private int animFrame = 0;
    /**
     * How many of the seven menu rows fit on screen, capped at 7; when it is smaller, scrollOffset
     * shifts which rows are drawn.
     */
    private int visibleItems = 0;
    /**
     * Index of the first menu entry drawn in the top visible slot; a drawn slot i shows entry i +
     * scrollOffset.
     */
    private int scrollOffset = 0;
    private int menuTop = 0;

    private int pauseMenuTop = 0;
    private int pauseSelected = 0;
    /**
     * Height of one pause-menu label strip; modeex.png stacks four labels, so it is the image
     * height divided by 4.
     */
    private int modeRowHeight = 0;
    private Image orderImage = null;
    private Image scoreFrame = null;
    private Image softKeyImage = null;
    private Image numberImage = null;
    private int recordRowHeight = 0;
    private int recordCount = 0;
    private int recordSpacing = 0;
    private int recordTop = 0;
    private int recordLeft = 0;
    private Image voiceImage = null;
    /**
     * 0 plays music and 1 keeps it silent; playMusic reads it, and it is set from the sound screen
     * or from the startup sound question.
     */
    private int soundMode = 0;
    /**
     * Highlighted row on the sound screen, 0 or 1, copied into soundMode only when the choice is
     * confirmed.
     */
    private int soundSelected = 0;
    /**
     * Passed to SoundPlayer each time music starts; nothing in this class changes it.
     */
    private int volume = 40;
    public SoundPlayer soundPlayer = null;
    private int soundMenuTop = 0;
    private Image cakeImage = null;
    private Image bottomBar = null;
    private Image headImage = null;
    private Image heartFrame = null;
    private Image timeImage = null;
    private Image noImage = null;
    private Image okImage = null;
    private Image modeImage = null;
    private int gridCols = 0;
    private int gridRows = 0;
    private int boardLeft = 0;
    private int boardTop = 0;
    /**
     * Side of one square board cell in pixels, taken from the height of cake.png, whose frames sit
     * side by side.
     */
    private int cellSize = 0;
    /**
     * Equals cake.png width divided by its height, so a strip of 10 square frames gives 10 types.
     */
    private int cakeTypes = 0; //糖果种类
    private int boardHeight = 0;
    private int boardWidth = 0;
    /**
     * Indexed [row][col]; a value of 0..cakeTypes-1 is a cake type and -1 marks an emptied cell
     * that paths may cross.
     */
    private int[][] board;

    private int cursorRow = 0;//光标行
    private int cursorCol = 0;//光标列
    /**
     * Row of the first chosen cake; -1 in selRow and selCol means nothing is selected.
     */
    private int selRow = 0;
    private int selCol = 0;
    private int blinkTick = 0;
    /**
     * Cakes still on the board; it drops by 2 per removed pair and the level is won when it
     * reaches 0.
     */
    private int piecesLeft = 0;
    private int score = 0;
    private int timeBarWidth = 0;
    private int timeBarHeight = 0;
    /**
     * Current width in pixels of the time bar's filled part; it doubles as the remaining time, and
     * 0 means the time is up.
     */
    private int timeLeft = 0;
    /**
     * Milliseconds of play that remove one pixel from timeLeft, never below twice
     * GameConfig.interval.
     */
    private int timeStep = 0;
    private int totalTime = 0;
    /**
     * Collects GameConfig.interval each frame until it reaches timeStep, then resets to 0 when a
     * pixel is taken from timeLeft.
     */
    private int timeAccum = 0;
    /**
     * Used in two ways: on the game screen it counts frames of the win or timeout animation, while
     * the logo and notice screens add GameConfig.interval to it as elapsed milliseconds.
     */
    private int stateTimer = 0;
    private int level = 0;
    private boolean levelWon = false;
    /**
     * Starts at 3 and drops on each timeout; the game ends only when it would go below 0, so the
     * fourth timeout ends the game.
     */
    private int livesLeft = 3;
    /**
     * Eight scores kept in descending order by insertHighScore and stored as eight ints in the
     * "ast2link" record store.
     */
    private int[] highScores;

    private Image logoImage = null;//启动界面
    private Image exitImage = null;
    private Image lastImage = null;

    private String[] helpLines;
    private int helpScroll = 0;
    private int helpLinesPerPage = 0;
    private int helpPages = 0;
    private int scrollBarHeight = 0;
    private int helpTextY = 0;
    private int helpAreaHeight = 0;

    /**
     * When true, keys go through getGameAction; on a platform whose name starts with
     * "SonyEricsson" raw key codes are matched instead.
     */
    private boolean useSoftKeys = true;
    /**
     * One-shot input code set by key and pointer handlers and consumed by paint: 2 up, 4 down, 5
     * left, 3 right, 6 select, 0 and 1 the two bottom-corner actions, 7 any other key, -1 none.
     */
    private byte pendingAction = -1;
    /**
     * Path shape found by tryConnect: 0 none, 1 same row, 2 same column, 3 and 4 one corner, 5 two
     * corners stored in linkPath; drawPendingLink reads it and resets it to 0.
     */
    private int pendingLinkType;
    /**
     * Two corner cells of a two-corner path as row, col, row, col; a row of -1 or gridRows, or a
     * column of -1 or gridCols, places a corner just outside the board.
     */
    private int[] linkPath = new int[4];
    /**
     * Static flags for the splash screen: while showLogo is true only the game logo shows, while
     * showGameLogo is true the sound question is also shown, and splashPlaying switches to the
     * scripted logo animation.
     */
    private static boolean showLogo = false;
    private boolean splashPlaying = false;
    private static boolean showGameLogo = true;
    private static int animDuration = 40;
    private Image logo51Image = null;
    private Image logo52Image = null;
    private Image gameLogoImage;
    private Image soundAskImage;
    private Image logoBgImage = null;
    private Image[] logoImages;
    /**
     * Row of logoScript drawn next; it is static, so it is not reset when a new canvas is built.
     */
    private static int logoIndex = 0;
    /**
     * X positions of the three logo slots, measured from the left edge of the centred logo
     * background.
     */
    private int[] logoXOffsets = new int[]{35, 87, 139};
    private int[] pieceOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
    private int[] pieceColors = new int[]{18, 15, -2, 0};
    /**
     * Each row is one animation frame for drawIntroLogos, read as three pairs of (image index,
     * value), with -1 as the index for an empty slot; the seventh and any eighth entry are not
     * read by this class.
     */
    private int[][] logoScript = new int[][]{
            {2, pieceOffsets[6], 0, pieceOffsets[6], 1, pieceOffsets[6], 500},
            {2, pieceOffsets[2], 0, pieceOffsets[2], 1, pieceOffsets[2], animDuration},
            {2, pieceOffsets[1], 0, pieceOffsets[1], 1, pieceOffsets[1], animDuration},
            {2, pieceOffsets[0], 0, pieceOffsets[0], 1, pieceOffsets[0], animDuration, 2},
            {-1, pieceColors[0], -1, pieceColors[0], -1, pieceColors[0], animDuration},
            {-1, pieceColors[0], 5, pieceColors[0], -1, pieceColors[0], animDuration},
            {-1, pieceColors[0], 5, pieceColors[1], -1, pieceColors[0], animDuration},
            {-1, pieceColors[0], 5, pieceColors[2], -1, pieceColors[0], animDuration},
            {-1, pieceColors[0], 5, pieceColors[3], -1, pieceColors[0], animDuration},
            {-1, pieceColors[0], 5, pieceColors[0], -1, pieceColors[0], animDuration},
            {-1, pieceColors[0], 5, pieceColors[1], 5, pieceColors[0], animDuration, 1},
            {-1, pieceColors[0], 5, pieceColors[2], 5, pieceColors[1], animDuration},
            {5, pieceColors[0], 5, pieceColors[3], 5, pieceColors[2], animDuration},
            {5, pieceColors[1], 5, pieceColors[0], 5, pieceColors[3], animDuration},
            {5, pieceColors[2], 5, pieceColors[1], 5, pieceColors[0], animDuration},
            {5, pieceColors[3], 5, pieceColors[2], 5, pieceColors[1], animDuration},
            {5, pieceColors[0], 5, pieceColors[3], 5, pieceColors[2], animDuration},
            {5, pieceColors[1], 5, pieceColors[0], 5, pieceColors[3], animDuration},
            {5, pieceColors[2], 2, pieceOffsets[0], 5, pieceColors[0], animDuration},
            {5, pieceColors[3], 2, pieceOffsets[1], 5, pieceColors[1], animDuration},
            {5, pieceColors[0], 2, pieceOffsets[2], 5, pieceColors[2], animDuration},
            {5, pieceColors[1], 2, pieceOffsets[3], 5, pieceColors[3], animDuration},
            {5, pieceColors[2], 2, pieceOffsets[4], 5, pieceColors[0], animDuration},
            {5, pieceColors[3], 2, pieceOffsets[5], 5, pieceColors[1], animDuration},
            {3, pieceOffsets[0], 2, pieceOffsets[6], 5, pieceColors[2], animDuration},
            {3, pieceOffsets[1], 2, pieceOffsets[6], 5, pieceColors[3], animDuration},
            {3, pieceOffsets[2], 2, pieceOffsets[6], 5, pieceColors[0], animDuration},
            {3, pieceOffsets[3], 2, pieceOffsets[6], 5, pieceColors[1], animDuration},
            {3, pieceOffsets[4], 2, pieceOffsets[6], 5, pieceColors[2], animDuration},
            {3, pieceOffsets[5], 2, pieceOffsets[6], 5, pieceColors[3], animDuration},
            {4, pieceOffsets[0], 2, pieceOffsets[6], 3, pieceOffsets[6], animDuration},
            {4, pieceOffsets[1], 2, pieceOffsets[6], 3, pieceOffsets[6], animDuration},
            {4, pieceOffsets[2], 2, pieceOffsets[6], 3, pieceOffsets[6], animDuration},
            {4, pieceOffsets[6], 2, pieceOffsets[6], 3, pieceOffsets[6], 1000}
    };

    /**
     * Builds the canvas, records screen size, loads the two images every screen shares and starts
     * the frame thread at once.
     */
    public LinkGameCanvas() {
        setFullScreenMode(true);
        // Only on a platform string starting with "SonyEricsson" does keyPressed skip
        // getGameAction and compare raw key codes.
        String platform;
        if ((platform = System.getProperty("microedition.platform")) != null &&
                platform.startsWith("SonyEricsson")) {
            useSoftKeys = false;
        }
        // Runs before any layout is computed so GameConfig holds the full-screen size; the layout
        // values in the load methods are not recomputed when the size later changes.
        sizeChanged(getWidth(), getHeight());
        softKeyImage = GraphicsUtil.loadImage("/flag.png");
        bgImage = GraphicsUtil.loadImage("/menubg.png");
        (new Thread(this)).start();
    }

    /**
     * Loads the main-menu images and lays the menu out vertically centred. Example: bottom1.png 40
     * px tall gives rows of 5 + 20 = 25 px; a 320 px screen gives 300 / 25 = 12, capped at 7
     * visible rows, so the block is 175 px tall and starts at (320 - 175) >> 1 = 72.
     */
    private void loadMainMenu() {
        menuImage = GraphicsUtil.loadImage("/mainmenu.png");
        indexImage = GraphicsUtil.loadImage("/index2.png");
        bottomImage = GraphicsUtil.loadImage("/bottom1.png"); //选项背景
        menuItemHeight = menuImage.getHeight() / 7; //菜单选项高度
        int itemAreaHeight = GameConfig.screenHeight - 20;  //选项区域高度
        int selectorHeight = 5 + (bottomImage.getHeight() >> 1); //选择器高度  bottom1 剪切高度
        visibleItems = itemAreaHeight / selectorHeight; //可见选项数量
        if (visibleItems > 7) {
            visibleItems = 7;
        }
        scrollOffset = 0;
        int totalMenuHeight = visibleItems * (5 + (bottomImage.getHeight() >> 1));
        // Shift binds looser than minus, so this is (screenHeight - totalMenuHeight) halved.
        menuTop = GameConfig.screenHeight - totalMenuHeight >> 1;  //菜单显示起始位置 纵轴
        playMusic("/music.mid");
        // Drops any key pressed during the switch so it does not act on the new menu.
        pendingAction = -1;
    }

    /**
     * With soundMode 1 it only stops a player that exists; otherwise it creates the player on
     * first use, stops it and starts the named file, passing 1 for a name ending in "sound1.mid"
     * and -1 for others.
     */
    private void playMusic(String musicName) {
        if (soundMode == 1) {
            if (soundPlayer != null) {
                soundPlayer.stop();
            }
        } else {
            if (soundPlayer == null) {
                soundPlayer = new SoundPlayer();
            }
            soundPlayer.stop();
            soundPlayer.loadAndStartMusic(musicName, musicName.endsWith("sound1.mid") ? 1 : -1, volume);
        }
    }

    /**
     * Drops the menu label and arrow images before the game loads its own; bottomImage is left
     * alone because initGame reloads it.
     */
    private void releaseMenuImages() {
        menuImage = null;
        indexImage = null;
        System.gc();
    }

    /**
     * Sets up a new game at level 0 with three lives and no selection, loads the game images and
     * fits the largest grid of cake cells into the space between the top and bottom bars.
     */
    private void initGame() {
        cursorRow = 0;
        cursorCol = 0;
        selRow = -1;
        selCol = -1;
        cakeImage = GraphicsUtil.loadImage("/cake.png"); //切换不同糖果
        headImage = GraphicsUtil.loadImage("/head.png"); //界面顶部分
        heartFrame = GraphicsUtil.loadImage("/heartfrm.png"); //心形边框
        bottomBar = GraphicsUtil.loadImage("/bottom.png"); //底部分
        timeImage = GraphicsUtil.loadImage("/time.png"); //  时间条
        noImage = GraphicsUtil.loadImage("/no.png");  //  no
        okImage = GraphicsUtil.loadImage("/ok.png");  //  ok
        numberImage = GraphicsUtil.loadImage("/num1.png");  //  剩余生命值分数
        scoreFrame = GraphicsUtil.loadImage("/scorefrm.png"); //分数边框 剩余生命值后
        modeImage = GraphicsUtil.loadImage("/modeex.png");
        bottomImage = GraphicsUtil.loadImage("/bottom1.png"); //模式选择框
        indexImage = GraphicsUtil.loadImage("/index2.png");
        cellSize = cakeImage.getHeight();
        cakeTypes = cakeImage.getWidth() / cellSize;
        boardHeight = GameConfig.screenHeight - bottomBar.getHeight() - headImage.getHeight() - 10;
        boardWidth = GameConfig.screenWidth - 10; //糖果矩阵宽
        gridRows = boardHeight / cellSize;
        gridCols = boardWidth / cellSize;
        // Both counts odd would make an odd number of cells, and pairs could not clear the board.
        // The larger dimension loses one, rows on a tie: 9 columns by 11 rows becomes 9 by 10.
        if (gridCols % 2 != 0 && gridRows % 2 != 0) {
            if (gridRows > gridCols || gridRows == gridCols) {
                gridRows--;
            } else {
                gridCols--;
            }
        }
        boardHeight = gridRows * cellSize;
        boardWidth = gridCols * cellSize;
        // Centres the board horizontally; the vertical term centres it within the gap below
        // headImage, which has a 5 px margin on each side.
        boardLeft = GameConfig.screenWidth - boardWidth >> 1;
        boardTop = (GameConfig.screenHeight - bottomBar.getHeight() -
                headImage.getHeight() - 10 - boardHeight >> 1) + headImage.getHeight() + 5;
        board = new int[gridRows][gridCols];
        fillBoard(board, gridRows, gridCols);
        piecesLeft = gridCols * gridRows;
        score = 0;
        // The bar fills the space right of headImage, capped at the time image width, and timeLeft
        // starts one pixel short of it.
        timeBarWidth = GameConfig.screenWidth - headImage.getWidth() - 2;
        if (timeBarWidth > timeImage.getWidth()) {
            timeBarWidth = timeImage.getWidth();
        }
        timeBarHeight = timeImage.getHeight() + 1;
        timeLeft = timeBarWidth - 1;
        level = 0;
        // Level 0 allows 540000 ms in total; with a 150 px bar, timeLeft 149 gives 540000 / 149 =
        // 3624 ms per pixel.
        totalTime = 540000 - level * 60000;
        timeStep = totalTime / timeLeft;
        if (timeStep < GameConfig.interval << 1) {
            timeStep = (int) (GameConfig.interval << 1);
        }
        stateTimer = 0;
        levelWon = false;
        livesLeft = 3;
        // The pause menu has four rows of the same height as the main menu rows, and is centred
        // the same way.
        int menuHeight = 4 * (5 + (bottomImage.getHeight() >> 1));
        pauseMenuTop = GameConfig.screenHeight - menuHeight >> 1;
        modeRowHeight = modeImage.getHeight() / 4;
    }

    /**
     * Drops every game-screen image; callers load another screen's images right after, since paint
     * would use null images otherwise.
     */
    private void releaseGameImages() {
        cakeImage = null;
        headImage = null;
        heartFrame = null;
        bottomBar = null;
        timeImage = null;
        noImage = null;
        okImage = null;
        numberImage = null;
        scoreFrame = null;
        modeImage = null;
        bottomImage = null;
        indexImage = null;
        System.gc();
    }

    /**
     * Starts the next level on the same grid: a fresh fill, 60000 ms less total time per level,
     * cursor back at the top-left, and then the per-turn state reset.
     */
    private void nextLevel() {
        fillBoard(board, gridRows, gridCols); //重新填充board
        level++;
        totalTime = 540000 - level * 60000;
        // Same derivation as initGame, dividing by timeBarWidth - 1, the pixel count timeLeft is
        // reset to. At level 9 or higher totalTime is 0 or negative, so the clamp below sets the
        // step.
        timeStep = totalTime / (timeBarWidth - 1);
        if (timeStep < GameConfig.interval << 1) {
            timeStep = (int) (GameConfig.interval << 1);
        }
        cursorRow = 0;
        cursorCol = 0;
        piecesLeft = gridCols * gridRows;
        resetTurn();
    }

    /**
     * Shared by nextLevel and a lost life: clears the animation counter, win flag and selection,
     * and refills the time bar.
     */
    private void resetTurn() {
        stateTimer = 0;
        levelWon = false;
        selRow = -1;
        selCol = -1;
        timeLeft = timeBarWidth - 1;
    }

    /**
     * Fills every cell with a random type, then makes each type's count even so all cells can be
     * removed in pairs. Example: counts [3, 5, 2] make types 0 and 1 odd, and the first type-0
     * cell found becomes type 1, giving [2, 6, 2].
     */
    private void fillBoard(int[][] board, int rows, int cols) {
        int type = 0;
        int[] countArray = new int[cakeTypes]; //统计糖果各个种类的数量
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                type = RandomUtil.randomInt(0, cakeTypes - 1);
                board[row][col] = type;
                countArray[type]++;
            }
        }
        // The number of odd counts has the same parity as the cell total, so with the even total
        // from initGame every odd type finds a partner.
        for (int oddType = 0; oddType < cakeTypes; oddType++) {
            if (countArray[oddType] % 2 != 0) {
                for (int otherType = 0; otherType < cakeTypes; otherType++) {
                    if (otherType != oddType && countArray[otherType] % 2 != 0) {
                        // 把一个奇数种类的糖果换成另一个奇数种类，使两者都成为偶数
                    search:
                        for (int row = 0; row < rows; row++) {
                            for (int col = 0; col < cols; col++) {
                                if (board[row][col] == oddType) {
                                    board[row][col] = otherType;
                                    break search;
                                }
                            }
                        }
                        countArray[oddType]--;
                        countArray[otherType]++;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Swaps each cell with a randomly chosen cell. Empty -1 cells move too, so the count of each
     * type stays the same and the pairs remain.
     */
    private static void shuffleBoard(int[][] board) {
        int rows = board.length;
        int cols = board[0].length;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int destRow = RandomUtil.randomInt(0, rows - 1);
                int destCol = RandomUtil.randomInt(0, cols - 1);
                int temp = board[row][col];
                board[row][col] = board[destRow][destCol];
                board[destRow][destCol] = temp;
            }
        }
    }

    /**
     * Loads the sound-screen labels and centres two menu rows. The highlight starts on the current
     * soundMode.
     */
    private void loadVoiceImages() {
        voiceImage = GraphicsUtil.loadImage("/voice.png"); //剪切
        bottomImage = GraphicsUtil.loadImage("/bottom1.png");
        soundSelected = soundMode;
        int menuHeight = 2 * (5 + (bottomImage.getHeight() >> 1));
        soundMenuTop = GameConfig.screenHeight - menuHeight >> 1;
    }

    private void releaseVoiceImages() {
        voiceImage = null;
        System.gc();
    }


    /**
     * Lays out up to eight record rows between the title and the soft-key image, then loads saved
     * scores. If no record exists, or reading fails partway, the values already in highScores
     * stay, which are zeros on first use.
     */
    private void loadHighScores() {  //records界面
        orderImage = GraphicsUtil.loadImage("/order.png"); // 剪切
        scoreFrame = GraphicsUtil.loadImage("/scorefrm.png"); //剪切
        numberImage = GraphicsUtil.loadImage("/num1.png");
        // order.png stacks eight rank labels, one per row.
        recordRowHeight = orderImage.getHeight() / 8;
        recordTop = 5 + GameConfig.font.getHeight() + 10;
        int spaceHeight = GameConfig.screenHeight - recordTop -
                softKeyImage.getHeight() - 10;
        // Each row needs its label height plus 5 px; the leftover space is then spread evenly, so
        // recordSpacing can be larger than the row height.
        recordCount = spaceHeight / (recordRowHeight + 5);
        if (recordCount > 8) {
            recordCount = 8;
        }
        recordSpacing = spaceHeight / recordCount; //每一条记录的高度
        // Centres the rank label, a 5 px gap and the score frame as one block.
        recordLeft = GameConfig.screenWidth - (orderImage.getWidth() + 5 +
                scoreFrame.getWidth()) >> 1;
        if (highScores == null) {
            highScores = new int[8];
        }
        byte[] recordData = RecordStoreUtil.readFirstRecord("ast2link");
        if (recordData != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(recordData);
            DataInputStream dataStream = new DataInputStream(byteStream);
            try {
                for (int i = 0; i < 8; i++) {
                    highScores[i] = dataStream.readInt();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes the eight scores as 32 bytes; an empty store gets a new record, otherwise record ID
     * 1, the first ID the store assigns, is overwritten. Any exception is ignored, so a failed
     * save leaves only the in-memory scores.
     */
    private void saveHighScores() {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        if (highScores == null) {
            highScores = new int[8];
        }
        try {
            for (int i = 0; i < 8; i++) {
                dataOut.writeInt(highScores[i]);
            }
            byte[] recordBytes = byteOut.toByteArray();
            RecordStore recordStore = RecordStoreUtil.openStore("ast2link");
            if (recordStore != null) {
                try {
                    int numRecords = recordStore.getNumRecords();
                    if (numRecords == 0) {
                        recordStore.addRecord(recordBytes, 0, recordBytes.length);
                    } else {
                        recordStore.setRecord(1, recordBytes, 0, recordBytes.length);
                    }
                } catch (Exception e) {
                }
                RecordStoreUtil.closeStore(recordStore);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads help or about text, wraps it at '|' and at screenWidth - 30 pixels, and splits it into
     * pages of whole lines.
     */
    private void loadHelpText(boolean help) {
        String helpTextFile;
        if (help) {
            helpTextFile = "/help.txt";
        } else {
            helpTextFile = "/about.txt";
        }
        String[] helpContent = GraphicsUtil.loadLines(helpTextFile);
        helpLines = GraphicsUtil.wrapText(GameConfig.font, helpContent[0],
                '|', GameConfig.screenWidth - 30);
        helpScroll = 0;
        helpAreaHeight = GameConfig.screenHeight - 40 -
                GameConfig.font.getHeight() - softKeyImage.getHeight();
        // Each line takes the font height plus 5 px; the area is then cut back to that many whole
        // lines, without the gap after the last one.
        helpLinesPerPage = helpAreaHeight / (GameConfig.font.getHeight() + 5);
        helpAreaHeight = helpLinesPerPage * (GameConfig.font.getHeight() + 5) - 5;
        // Always one more than the full pages: 20 lines at 5 per page give 5, and 22 lines give 5.
        helpPages = helpLines.length / helpLinesPerPage + 1;
        helpTextY = 20 + GameConfig.font.getHeight();
        scrollBarHeight = helpAreaHeight / helpPages;
    }

    /**
     * Inserts into the descending list at the first slot the score beats, shifting lower entries
     * down and dropping the eighth. Example: [500, 300, 100, 0, ...] with 300 becomes [500, 300,
     * 300, 100, ...]; ties go below existing scores, and a score that beats no entry returns
     * false.
     */
    private boolean insertHighScore(int score) {
        if (highScores == null) {
            highScores = new int[8];
        }
        for (int i = 0; i < 8; i++) {
            if (score > highScores[i]) {
                for (int j = 7; j > i; j--) {
                    highScores[j] = highScores[j - 1];
                }
                highScores[i] = score;
                return true;
            }
        }
        return false;
    }

    private void releaseRecordImages() {
        orderImage = null;
        scoreFrame = null;
        System.gc();
    }

    /**
     * Draws the screen chosen by GameConfig.screenId and then acts on pendingAction for that
     * screen. Anchors follow Graphics: 3 centres, 17 is top-centre, 20 top-left, 33 bottom-centre,
     * 36 bottom-left and 40 bottom-right.
     */
    protected final void paint(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (GameConfig.screenId) { //界面标识
            // Main menu: each visible row draws a half of bottom1.png as its box (the lower half
            // when highlighted, with arrows on both sides) and its label strip on top.
            case 1:
                g.drawImage(bgImage, GameConfig.centerX, GameConfig.centerY, 3);
                for (int y = menuTop, i = 0; i < visibleItems; y +=
                        5 + (bottomImage.getHeight() >> 1), i++) {
                    if (i + scrollOffset == selectedIndex) { //绘制选项
                        GraphicsUtil.drawImageRegion(g, bottomImage, 0,
                                bottomImage.getHeight() >> 1, bottomImage.getWidth(),
                                bottomImage.getHeight() >> 1, 0, GameConfig.centerX, y,
                                17);
                        // The two arrows sit 20 px beyond the label edges plus animFrame, so they
                        // move apart and back as animFrame cycles; the second one passes transform
                        // 2 instead of 0.
                        GraphicsUtil.drawImageRegion(g, indexImage, 0, 0, indexImage.getWidth(),
                                indexImage.getHeight(), 0,
                                GameConfig.centerX + (menuImage.getWidth() >> 1) +
                                        20 + animFrame, y + (bottomImage.getHeight() >> 2)
                                , 3);//绘制箭头
                        GraphicsUtil.drawImageRegion(g, indexImage, 0, 0, indexImage.getWidth(),
                                indexImage.getHeight(), 2,
                                GameConfig.centerX - (menuImage.getWidth() >> 1) -
                                        20 - animFrame, y + (bottomImage.getHeight() >> 2)
                                , 3);


                    } else {
                        //道理同上
                        GraphicsUtil.drawImageRegion(g, bottomImage, 0, 0,
                                bottomImage.getWidth(), bottomImage.getHeight() >> 1, 0,
                                GameConfig.centerX, y, 17);
                    }
                    GraphicsUtil.drawImageRegion(g, menuImage, 0,
                            (i + scrollOffset) * menuItemHeight,
                            menuImage.getWidth(), menuItemHeight, 0,
                            GameConfig.centerX, y + 3, 17);
                }
                if (++animFrame > 4) {
                    animFrame = 0;
                }
                // Codes 0 and 6, the left corner action and the select key, open the highlighted
                // entry; each entry loads its screen's data before screenId changes.
                switch (pendingAction) {
                    case 0: //ok键
                    case 6: //OK键
                        switch (selectedIndex) {
                            case 0: //开始游戏
                                releaseMenuImages();
                                initGame();
                                GameConfig.screenId = 6;
                                break;
                            case 1: //游戏纪录
                                loadHighScores();
                                GameConfig.screenId = 13;
                                break;
                            case 2: //游戏音效
                                loadVoiceImages();
                                GameConfig.screenId = 5;
                                break;
                            case 3: //游戏帮助
                                loadHelpText(true);
                                GameConfig.screenId = 2;
                                break;
                            case 4://关于
                                loadHelpText(false);
                                GameConfig.screenId = 3;
                                break;
                            case 5://精彩游戏
                                GameConfig.screenId = 14;
                                // Sets screen 14 and then hands GameConfig.siteUrl to exitApp.
                                GameLet.instance.exitApp(GameConfig.siteUrl);
                                break;
                            case 6:  // 退出
                                GameConfig.screenId = 4;
                                break;
                            default:
                                break;
                        }
                        clearPendingAction((byte) -1);
                        break;
                    case 2:
                        // Moving up from entry 0 wraps to 6 and scrolls so the last visibleItems
                        // entries show; with 5 visible rows that is offset 2.
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = 6;
                            scrollOffset = 7 - visibleItems;
                        } else if (scrollOffset > 0 && selectedIndex - scrollOffset < 0) {
                            scrollOffset--;
                        }
                        clearPendingAction((byte) -1);
                        break;
                    case 4:
                        selectedIndex++;
                        if (selectedIndex >= 7) {
                            selectedIndex = 0;
                            scrollOffset = 0;
                        } else if (selectedIndex - scrollOffset >= visibleItems) {
                            // Moving down one past the last visible row scrolls by one: with 5
                            // visible rows and offset 0, entry 5 gives 5 - 0 >= 5, so the offset
                            // becomes 1.
                            scrollOffset++;
                        }
                        clearPendingAction((byte) -1);
                        break;
                    default:
                        break;
                }
                break;
            // Text pages: 2 is help and 3 is about from the main menu, and 9 is help from the
            // pause menu; the title string depends on screenId.
            case 2:
            case 3:
            case 9:
                g.drawImage(bgImage, GameConfig.centerX, GameConfig.centerY, 3);
                GraphicsUtil.drawOutlinedText(g, GameConfig.screenId == 3 ?
                        "Справка" : "Помощь", true, 16777215, 0,
                        GameConfig.centerX, 10, 17);
                GraphicsUtil.drawImageRegion(g, softKeyImage, 17, 0,
                        softKeyImage.getWidth() - 17, softKeyImage.getHeight(), 0,
                        GameConfig.screenWidth - 5, GameConfig.screenHeight - 5, 40);
                g.setColor(0);
                int textY = helpTextY;
                // Draws one page, starting at helpScroll, and stops early on the last partial
                // page.
                for (int i = 0; i < helpLinesPerPage &&
                        i + helpScroll < helpLines.length; i++) {
                    GraphicsUtil.drawOutlinedText(g, helpLines[i + helpScroll], true,
                            16777215, 0, GameConfig.centerX, textY, 17);
                    textY += GameConfig.font.getHeight() + 5;
                }
                if (helpPages > 1) {
                    g.setColor(0);
                    g.drawRect(GameConfig.screenWidth - 9,
                            10 + GameConfig.font.getHeight(), 3, helpAreaHeight);
                    g.setColor(16777215);
                    // The thumb moves one scrollBarHeight per page, since helpScroll is always a
                    // whole number of pages.
                    g.fillRect(GameConfig.screenWidth - 8,
                            11 + GameConfig.font.getHeight() +
                                    (helpScroll / helpLinesPerPage) * scrollBarHeight,
                            2, scrollBarHeight);
                }
                // Up and down move a page at a time, and down stops before a start past the last
                // line; action 1 returns to the screen that opened the text.
                switch (pendingAction) {
                    case 4:
                        if (helpScroll + helpLinesPerPage < helpLines.length) {
                            helpScroll += helpLinesPerPage;
                        }
                        clearPendingAction((byte) -1);
                        break;
                    case 2:
                        if (helpScroll > 0) {
                            helpScroll -= helpLinesPerPage;
                        }
                        clearPendingAction((byte) -1);
                        break;
                    case 1:
                        switch (GameConfig.screenId) {
                            case 2:
                            case 3:
                                GameConfig.screenId = 1;
                                break;
                            case 9:
                                GameConfig.screenId = 7;
                                break;
                        }
                        clearPendingAction((byte) -1);
                        break;
                }
                break;
            // Exit confirmation: 4 comes from the main menu and leads to screen 15 on confirm; 8
            // comes from the pause menu and returns to the main menu, dropping the game images.
            case 4:
            case 8:
                g.drawImage(bgImage, GameConfig.centerX, GameConfig.centerY, 3);
                GraphicsUtil.drawOutlinedText(g, "Выйти?", true, 16777215,
                        0, GameConfig.centerX, GameConfig.centerY, 33);
                GraphicsUtil.drawImageRegion(g, softKeyImage, 17, 0,
                        softKeyImage.getWidth() - 17, softKeyImage.getHeight(), 0,
                        GameConfig.screenWidth - 5, GameConfig.screenHeight - 5, 40);
                // The left 17 px of flag.png is drawn bottom-left and the rest bottom-right,
                // matching the pointer zones for actions 0 and 1.
                GraphicsUtil.drawImageRegion(g, softKeyImage, 0, 0, 17,
                        softKeyImage.getHeight(), 0, 5,
                        GameConfig.screenHeight - 5, 36);
                switch (pendingAction) {
                    case 0:
                    case 6:
                        switch (GameConfig.screenId) {
                            case 4:
                                GameConfig.screenId = 15;
                                break;
                            case 8:
                                releaseGameImages();
                                loadMainMenu();
                                GameConfig.screenId = 1;
                                break;
                        }
                        clearPendingAction((byte) -1);
                        break;
                    case 1:
                        switch (GameConfig.screenId) {
                            case 4:
                                GameConfig.screenId = 1;
                                break;
                            case 8:
                                GameConfig.screenId = 7;
                                break;
                        }
                        clearPendingAction((byte) -1);
                        break;
                }
                break;
            // Sound settings: 5 comes from the main menu and returns there, 19 comes from the
            // pause menu and returns to it.
            case 5:
            case 19:
                g.drawImage(bgImage, GameConfig.centerX, GameConfig.centerY, 3);
                GraphicsUtil.drawOutlinedText(g, "Звук", true, 16777215, 0,
                        GameConfig.centerX, 10, 17);
                GraphicsUtil.drawImageRegion(g, softKeyImage, 17, 0,
                        softKeyImage.getWidth() - 17, softKeyImage.getHeight(), 0,
                        GameConfig.screenWidth - 5, GameConfig.screenHeight - 5, 40);
                GraphicsUtil.drawImageRegion(g, softKeyImage, 0, 0, 17,
                        softKeyImage.getHeight(), 0, 5,
                        GameConfig.screenHeight - 5, 36);
                // Two rows drawn like the main menu, with label strips cut from the two halves of
                // voice.png.
                for (int y2 = soundMenuTop, i = 0; i < 2;
                     y2 += 5 + (bottomImage.getHeight() >> 1), i++) {
                    if (i == soundSelected) {
                        GraphicsUtil.drawImageRegion(g, bottomImage, 0,
                                bottomImage.getHeight() >> 1, bottomImage.getWidth(),
                                bottomImage.getHeight() >> 1, 0, GameConfig.centerX, y2
                                , 17);
                        GraphicsUtil.drawImageRegion(g, indexImage, 0, 0, indexImage.getWidth(),
                                indexImage.getHeight(), 0,
                                GameConfig.centerX + (bottomImage.getWidth() >> 1) +
                                        10 + animFrame, y2 + (bottomImage.getHeight() >> 2)
                                , 3);
                        GraphicsUtil.drawImageRegion(g, indexImage, 0, 0, indexImage.getWidth(),
                                indexImage.getHeight(), 2,
                                GameConfig.centerX - (bottomImage.getWidth() >> 1) -
                                        10 - animFrame, y2 + (bottomImage.getHeight() >> 2)
                                , 3);
                    } else {
                        GraphicsUtil.drawImageRegion(g, bottomImage, 0, 0,
                                bottomImage.getWidth(), bottomImage.getHeight() >> 1, 0,
                                GameConfig.centerX, y2, 17);
                    }
                    GraphicsUtil.drawImageRegion(g, voiceImage, 0,
                            i * (voiceImage.getHeight() >> 1),
                            voiceImage.getWidth(), voiceImage.getHeight() >> 1, 0,
                            GameConfig.centerX, y2 + 3, 17);
                }
                if (++animFrame > 4) {
                    animFrame = 0;
                }
                switch (pendingAction) {
                    case 0:
                    case 6:
                        releaseVoiceImages();
                        // Confirming applies the highlighted row to soundMode and restarts or
                        // stops the menu music through playMusic.
                        soundMode = soundSelected;
                        playMusic("/music.mid");
                        if (GameConfig.screenId == 5) {
                            GameConfig.screenId = 1;
                        } else {
                            releaseVoiceImages();
                            GameConfig.screenId = 7;
                        }
                        clearPendingAction((byte) -1);
                        break;
                    case 1:
                        releaseVoiceImages();
                        if (GameConfig.screenId == 5) {
                            GameConfig.screenId = 1;
                        } else {
                            releaseVoiceImages();
                            GameConfig.screenId = 7;
                        }
                        clearPendingAction((byte) -1);
                        break;
                    // With only two rows, any direction key toggles between them.
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        if (soundSelected == 0) {
                            soundSelected = 1;
                        } else {
                            soundSelected = 0;
                        }
                        clearPendingAction((byte) -1);
                        break;
                }
                break;
            // Game screen: draws the header, lives, score, time bar and board, then runs one of
            // three branches: level won, time up, or normal play.
            case 6:
                g.drawImage(bgImage, GameConfig.centerX, GameConfig.centerY, 3);
                if (timeLeft > 0 && !levelWon) {
                    g.drawImage(bottomBar, GameConfig.centerX,
                            GameConfig.screenHeight, 33);
                }
                g.drawImage(headImage, 0, 0, 20);
                g.drawImage(heartFrame, headImage.getWidth(), timeBarHeight + 2, 20);
                // Lives are drawn next to the heart frame and the score inside the score frame,
                // each through GraphicsUtil.drawNumber with a different width argument.
                GraphicsUtil.drawNumber(g, numberImage, livesLeft,
                        headImage.getWidth() + 20, timeBarHeight + 2 + 6,
                        true, 2, false, false, 20);
                g.drawImage(scoreFrame, headImage.getWidth() + heartFrame.getWidth(),
                        timeBarHeight + 2,20);
                GraphicsUtil.drawNumber(g,numberImage,score,heartFrame.getWidth() + headImage.getWidth() + 10,timeBarHeight + 8,true,10,false,false,20);
                g.setColor(0);
                g.drawRect(headImage.getWidth(), 0, timeBarWidth, timeBarHeight);
                // The filled part of the time bar is the left timeLeft pixels of time.png, so it
                // shrinks one pixel per timeStep.
                GraphicsUtil.drawImageRegion(g, timeImage, 0, 0, timeLeft,
                        timeImage.getHeight(), 0, headImage.getWidth() + 1, 1, 20);
                int pieceX = boardLeft;
                int pieceY = boardTop;
                for (int row = 0; row < gridRows; row++) {
                    for (int col = 0; col < gridCols; col++) {
                        // Cells holding -1 were emptied and are skipped, leaving the background
                        // visible.
                        if (board[row][col] >= 0) {
                            GraphicsUtil.drawImageRegion(g, cakeImage,
                                    board[row][col] * cellSize, 0, cellSize,
                                    cellSize, 0, pieceX, pieceY, 20);
                        }
                        pieceX += cellSize;
                    }
                    pieceY += cellSize;
                    pieceX = boardLeft;
                }
                if (levelWon) {
                    // Frames 0-1 and 4-5 show the top half of ok.png and frames 2-3 and 6-20 the
                    // bottom half, which makes it flash twice before holding.
                    if (stateTimer >= 2 && (stateTimer < 4 || stateTimer >= 6)) {
                        if (stateTimer < 4 || stateTimer >= 6) {
                            GraphicsUtil.drawImageRegion(g, okImage, 0,
                                    okImage.getHeight() >> 1, okImage.getWidth(),
                                    okImage.getHeight() >> 1, 0, GameConfig.centerX
                                    , GameConfig.centerY, 3);
                        }
                    } else {
                        GraphicsUtil.drawImageRegion(g, okImage, 0, 0,
                                okImage.getWidth(), okImage.getHeight() >> 1, 0,
                                GameConfig.centerX, GameConfig.centerY, 3);
                    }
                    // stateTimer counts painted frames here, so the new level starts 21 frames
                    // after the last pair is removed.
                    if (stateTimer < 20) {
                        stateTimer++;
                    } else {
                        nextLevel();
                        clearPendingAction((byte) -1);
                    }
                } else if (timeLeft == 0) {
                    // Same flashing sequence as the win branch, using no.png for a timeout.
                    if (stateTimer >= 2 && (stateTimer < 4 || stateTimer >= 6)) {
                        if (stateTimer < 4 || stateTimer >= 6) {
                            GraphicsUtil.drawImageRegion(g, noImage, 0,
                                    noImage.getHeight() >> 1, noImage.getWidth(),
                                    noImage.getHeight() >> 1, 0, GameConfig.centerX,
                                    GameConfig.centerY, 3);
                        }
                    } else {
                        GraphicsUtil.drawImageRegion(g, noImage, 0, 0,
                                noImage.getWidth(), noImage.getHeight() >> 1, 0,
                                GameConfig.centerX, GameConfig.centerY, 3);
                    }
                    if (stateTimer < 20) {
                        stateTimer++;
                    } else {
                        // After the animation one life is used; starting from 3, the fourth
                        // timeout drops below 0 and ends the game.
                        livesLeft--;
                        if (livesLeft < 0) {
                            livesLeft = 0;
                            // Game over: switches back to menu images, loads the saved scores,
                            // saves only if this score entered the list and shows the records
                            // screen.
                            releaseGameImages();
                            loadMainMenu();
                            loadHighScores();
                            if (insertHighScore(score)) {
                                saveHighScores();
                            }
                            GameConfig.screenId = 13;
                        } else {
                            // With lives left the same board continues, with the bar refilled and
                            // the selection cleared.
                            resetTurn();
                        }
                        clearPendingAction((byte) -1);
                    }
                } else {
                    // Normal play: time runs down one bar pixel each time the accumulated frame
                    // time reaches timeStep.
                    timeAccum = (int) (timeAccum + GameConfig.interval);
                    if (timeAccum >= timeStep) {
                        timeLeft--;
                        timeAccum = 0;
                        if (timeLeft <= 0) { //时间没有了
                            timeLeft = 0;
                            stateTimer = 0;
                            // When time runs out the frame ends here without the cursor or input,
                            // and the next paint enters the timeout branch with stateTimer at 0.
                            break;
                        }
                    }
                    // blinkTick goes 1, 2, 3, 4 and then resets, so the cursor is yellow for one
                    // frame in four and orange for three.
                    blinkTick++;
                    if (blinkTick < 2) {
                        g.setColor(236, 223, 125);
                    } else {
                        g.setColor(255, 103, 43);
                    }
                    // Two nested rectangles give the cursor a two-pixel border; the selected cell
                    // below gets the same border.
                    g.drawRect(boardLeft + cursorCol * cellSize,
                            boardTop + cursorRow * cellSize, cellSize, cellSize);
                    g.drawRect(boardLeft + cursorCol * cellSize + 1,
                            boardTop + cursorRow * cellSize + 1, cellSize - 2,
                            cellSize - 2);
                    if (selCol >= 0) {
                        g.drawRect(boardLeft + selCol * cellSize,
                                boardTop + selRow * cellSize, cellSize, cellSize);
                        g.drawRect(boardLeft + selCol * cellSize + 1,
                                boardTop + selRow * cellSize + 1, cellSize - 2,
                                cellSize - 2);
                    }
                    if (blinkTick > 3) {
                        blinkTick = 0;
                    }
                    switch (pendingAction) {
                        // Action 0 pauses; hideNotify also turns this screen into the pause
                        // screen.
                        case 0:
                            GameConfig.screenId = 7;
                            clearPendingAction((byte) -1);
                            break;
                        // Action 1 reshuffles the remaining cakes and drops the selection, since
                        // the selected cell may now hold another type.
                        case 1:
                            selCol = -1;
                            selRow = -1;
                            shuffleBoard(board);
                            clearPendingAction((byte) -1);
                            break;
                        // The four direction actions move the cursor and wrap around the board
                        // edges.
                        case 2:
                            cursorRow--;
                            if (cursorRow < 0) {
                                cursorRow = gridRows - 1;
                            }
                            clearPendingAction((byte) -1);
                            break;
                        case 3:
                            cursorCol++;
                            if (cursorCol >= gridCols) {
                                cursorCol = 0;
                            }
                            clearPendingAction((byte) -1);
                            break;
                        case 4:
                            cursorRow++;
                            if (cursorRow >= gridRows) {
                                cursorRow = 0;
                            }
                            clearPendingAction((byte) -1);
                            break;
                        case 5:
                            cursorCol--;
                            if (cursorCol < 0) {
                                cursorCol = gridCols - 1;
                            }
                            clearPendingAction((byte) -1);
                            break;
                        // Select: the first press marks the cursor cell; a second press on another
                        // cell tries to join the two, and on the same cell it cancels the choice.
                        case 6:
                            if (selCol >= 0) {
                                if (selCol != cursorCol || selRow != cursorRow) {
                                    if (tryConnect()) {
                                        // Drawn on this frame only, the next paint redraws the
                                        // board without it. It must come before selRow and selCol
                                        // are reset, because it reads them.
                                        drawPendingLink(g); //绘制连线
                                        score += 10;
                                        // A match scores 10 and returns 4 pixels of time, capped
                                        // two pixels below the bar width.
                                        timeLeft += 4;
                                        if (timeLeft >= timeBarWidth - 2) {
                                            timeLeft = timeBarWidth - 2;
                                        }
                                        piecesLeft -= 2;
                                        // The break skips the clearing below, so the win animation
                                        // starts with the selection still set; nextLevel then
                                        // clears it through resetTurn.
                                        if (piecesLeft <= 0) {
                                            levelWon = true;
                                            clearPendingAction((byte) -1);
                                            break;
                                        }
                                    }
                                }
                                selCol = -1;
                                selRow = -1;
                            } else {
                                selCol = cursorCol;
                                selRow = cursorRow;
                            }
                            clearPendingAction((byte) -1);
                            break;
                    }
                }
                break;
            // Pause menu of four rows cut from modeex.png: resume, sound settings, help and exit
            // confirmation, in that order.
            case 7:
                g.drawImage(bgImage, GameConfig.centerX, GameConfig.centerY, 3);
                for (int y3 = pauseMenuTop, i = 0; i < 4;
                     y3 += 5 + (bottomImage.getHeight() >> 1), i++) {
                    if (i == pauseSelected) {
                        GraphicsUtil.drawImageRegion(g, bottomImage, 0,
                                bottomImage.getHeight() >> 1, bottomImage.getWidth(),
                                bottomImage.getHeight() >> 1, 0, GameConfig.centerX, y3
                                , 17);
                        GraphicsUtil.drawImageRegion(g, indexImage, 0, 0, indexImage.getWidth(),
                                indexImage.getHeight(), 0,
                                GameConfig.centerX + (bottomImage.getWidth() >> 1) +
                                        10 + animFrame, y3 + (bottomImage.getHeight() >> 2)
                                , 3);
                        GraphicsUtil.drawImageRegion(g, indexImage, 0, 0, indexImage.getWidth(),
                                indexImage.getHeight(), 2,
                                GameConfig.centerX - (bottomImage.getWidth() >> 1) -
                                        10 - animFrame, y3 + (bottomImage.getHeight() >> 2)
                                , 3);
                    } else {
                        GraphicsUtil.drawImageRegion(g, bottomImage, 0, 0,
                                bottomImage.getWidth(), bottomImage.getHeight() >> 1, 0,
                                GameConfig.centerX, y3, 17);
                    }
                    GraphicsUtil.drawImageRegion(g, modeImage, 0, i * modeRowHeight,
                            modeImage.getWidth(), modeRowHeight, 0, GameConfig.centerX,
                            y3 + 3, 17);
                }
                if (++animFrame > 4) {
                    animFrame = 0;
                }
                switch (pendingAction) {
                    case 0:
                    case 6:
                        // Each choice opens its screen; the sound and help screens return here,
                        // and resuming goes back to the game with its state unchanged.
                        switch (pauseSelected) {
                            case 0:
                                GameConfig.screenId = 6;
                                break;
                            case 1:
                                loadVoiceImages();
                                GameConfig.screenId = 19;
                                break;
                            case 2:
                                loadHelpText(true);
                                GameConfig.screenId = 9;
                                break;
                            case 3:
                                GameConfig.screenId = 8;
                                break;
                        }
                        clearPendingAction((byte) -1);
                        break;
                    case 2:
                        if (--pauseSelected < 0) {
                            pauseSelected = 3;
                        }
                        clearPendingAction((byte) -1);
                        break;
                    case 4:
                        if (++pauseSelected >= 4) {
                            pauseSelected = 0;
                        }
                        clearPendingAction((byte) -1);
                        break;
                    default:
                        break;
                }
                break;
            // Title logo: shown for 2000 ms of summed frame intervals, then it is released and the
            // main menu loads.
            case 10:
                if (logoImage == null) {
                    logoImage = GraphicsUtil.loadImage("/logo0.png");
                }
                g.drawImage(logoImage, GameConfig.centerX, GameConfig.centerY, 3);
                stateTimer = (int) (stateTimer + GameConfig.interval);
                if (stateTimer >= 2000) {
                    stateTimer = 0;
                    logoImage = null;
                    loadMainMenu();
                    GameConfig.screenId = 1;
                }
                break;
            case 11:
            case 16:
            case 20:
            default:
                break;
            // Screens taller than 320 px first show the text notice of screen 17; others go
            // straight to the splash with the logos loaded.
            case 12:
                if (GameConfig.screenHeight > 320) {
                    stateTimer = 0;
                    GameConfig.screenId = 17;
                    showLogo = false;
                    showGameLogo = false;
                } else {
                    loadIntroLogos();
                    showLogo = true;
                    showGameLogo = false;
                    GameConfig.screenId = 18;
                }
                break;
            // Records list: shows the first recordCount of the eight saved scores, each with its
            // rank label and frame.
            case 13://游戏纪录
                g.drawImage(bgImage, GameConfig.centerX, GameConfig.centerY, 3);
                GraphicsUtil.drawOutlinedText(g, "Рекорды", true, 16777215,
                        0, GameConfig.centerX, 10, 17);
                for (int i = 0; i < recordCount; i++) {
                    GraphicsUtil.drawImageRegion(g, orderImage, 0,
                            i * recordRowHeight, orderImage.getWidth(), recordRowHeight, 0,
                            recordLeft, recordTop + i * recordSpacing,
                            20);
                    GraphicsUtil.drawImageRegion(g, scoreFrame, 0, 0,
                            scoreFrame.getWidth(), scoreFrame.getHeight(), 0,
                            recordLeft + orderImage.getWidth() + 5,
                            recordTop + i * recordSpacing, 20);
                    GraphicsUtil.drawNumber(g, numberImage, highScores[i],
                            recordLeft + orderImage.getWidth() + 5 + 14,
                            recordTop + i * recordSpacing + 6, true, 10, false,
                            false, 20);
                }
                GraphicsUtil.drawImageRegion(g, softKeyImage, 17, 0,
                        softKeyImage.getWidth() - 17, softKeyImage.getHeight(), 0,
                        GameConfig.screenWidth - 5, GameConfig.screenHeight - 5, 40);
                // Only action 1 leaves; the number images stay loaded, and the game and records
                // screens reload them anyway.
                switch (pendingAction) {
                    case 1:
                        releaseRecordImages();
                        GameConfig.screenId = 1;
                        clearPendingAction((byte) -1);
                        break;
                }
                break;
            // Exit screen: action 0 passes GameConfig.siteUrl to exitApp and action 1 passes null;
            // pendingAction is reset before the call.
            case 15:
                if (exitImage == null) {
                    exitImage = GraphicsUtil.loadImage("/logo/exit.png");
                }
                if (lastImage == null) {
                    lastImage = GraphicsUtil.loadImage("/logo/last.png");
                }
                g.drawImage(exitImage, GameConfig.centerX, GameConfig.centerY, 3);
                g.drawImage(lastImage, GameConfig.centerX, GameConfig.centerY, 3);
                GraphicsUtil.drawOutlinedText(g, "ОК", true, 16777215, 255, 5,
                        GameConfig.screenHeight - 5, 36);
                GraphicsUtil.drawOutlinedText(g, "Выход", true, 16777215, 255,
                        GameConfig.screenWidth - 5, GameConfig.screenHeight - 5,
                        40);
                switch (pendingAction) {
                    case 0:
                        pendingAction = -1;
                        GameLet.instance.exitApp(GameConfig.siteUrl);
                        break;
                    case 1:
                        pendingAction = -1;
                        GameLet.instance.exitApp(null);
                        break;
                }
                break;
            // Notice shown for 2000 ms before the splash sequence starts with the intro images
            // loaded.
            case 17:
                g.setColor(16777215);
                g.drawString("Советы", GameConfig.centerX, GameConfig.centerY - 60, 17);
                g.drawString("Лучшие игры", GameConfig.centerX, GameConfig.centerY - 30, 17);
                g.drawString("Эта игра поддерживет только горизонтальный вид", GameConfig.centerX, GameConfig.centerY, 17);
                stateTimer = (int) (stateTimer + GameConfig.interval);
                if (stateTimer >= 2000) {
                    stateTimer = 0;
                    showLogo = true;
                    showGameLogo = false;
                    loadIntroLogos();
                    GameConfig.screenId = 18;
                }
                break;
            // Splash sequence in three phases: the game logo alone for 2000 ms, then the logo with
            // the sound question until action 0 or 1 answers it, then the scripted logo animation.
            case 18:
                if (!splashPlaying) {
                    if (showLogo) {
                        g.drawImage(gameLogoImage, GameConfig.centerX,
                                GameConfig.centerY, 3);
                        stateTimer = (int) (stateTimer + GameConfig.interval);
                        if (stateTimer >= 2000) {
                            stateTimer = 0;
                            showLogo = false;
                            showGameLogo = true;
                        }
                    } else if (showGameLogo) {
                        g.setColor(0);
                        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.drawImage(gameLogoImage, GameConfig.centerX,
                                GameConfig.centerY, 3);
                        if (GameConfig.screenHeight > 300) {
                            g.drawImage(soundAskImage, GameConfig.centerX,
                                    GameConfig.screenHeight - 10, 33);
                        } else {
                            g.drawImage(soundAskImage, GameConfig.centerX,
                                    GameConfig.screenHeight, 33);
                        }
                        switch (pendingAction) {
                            case 0:
                            case 1:
                                showGameLogo = false;
                                splashPlaying = true;
                                // Action 0 turns music on and action 1 turns it off, and that
                                // choice stays as soundMode for the menus.
                                if (pendingAction == 0) {
                                    soundMode = 0;
                                } else {
                                    soundMode = 1;
                                }
                                // With sound off, playMusic only stops the player, so the
                                // animation runs silently.
                                playMusic("/logo/sound1.mid");
                                clearPendingAction((byte) -1);
                        }
                    }
                } else {
                    // One logoScript row per frame; once every row has been shown the intro images
                    // are released and the title logo screen follows.
                    drawIntroLogos(g);
                    if (++logoIndex >= logoScript.length) {
                        releaseLogoImages();
                        stateTimer = 0;
                        GameConfig.screenId = 10;
                    }
                }
                break;
        }
    }

    /**
     * Stores the new size and recomputes the centre point; callers of the layout methods rely on
     * these GameConfig values.
     */
    public final void sizeChanged(int w, int h) {
        if (GameConfig.screenHeight != h) {
            GameConfig.screenHeight = h;
        }
        if (GameConfig.screenWidth != w) {
            GameConfig.screenWidth = w;
        }
        GameConfig.centerX = GameConfig.screenWidth >> 1;
        GameConfig.centerY = GameConfig.screenHeight >> 1;
    }

    /**
     * Only records the input as pendingAction; paint acts on it on the next frame, so a second key
     * press before then replaces the first.
     */
    public final void keyPressed(int keyCode) {
        // Remaps a set of extra key codes onto the digit, star and pound constants so the next
        // switch handles them like keypad keys.
        switch (keyCode) {
            case 98:
                keyCode = KEY_NUM8;
                break;
            case 102:
                keyCode = KEY_NUM4;
                break;
            case 103:
                keyCode = KEY_NUM5;
                break;
            case 104:
                keyCode = KEY_NUM6;
                break;
            case 106:
                keyCode = KEY_POUND;
                break;
            case 109:
                keyCode = KEY_NUM0;
                break;
            case 110:
                keyCode = KEY_NUM9;
                break;
            case 114:
                keyCode = KEY_NUM1;
                break;
            case 116:
                keyCode = KEY_NUM2;
                break;
            case 117:
                keyCode = KEY_STAR;
                break;
            case 118:
                keyCode = KEY_NUM7;
                break;
            case 121:
                keyCode = KEY_NUM3;
        }
        byte action;
        // Keypad digits map to fixed directions: 2 up, 4 left, 6 right, 8 down and 5 select; other
        // keypad keys give the neutral 7.
        switch (keyCode) {
            case KEY_NUM1:
            case KEY_NUM3:
            case KEY_NUM7:
            case KEY_NUM9:
            case KEY_POUND:
            case KEY_STAR:
            case KEY_NUM0:
                action = 7;
                pendingAction = action;
                break;
            case KEY_NUM2:
                pendingAction = 2;
                return;
            case KEY_NUM4:
                pendingAction = 5;
                return;
            case KEY_NUM5:
                pendingAction = 6;
                return;
            case KEY_NUM6:
                pendingAction = 3;
                return;
            case KEY_NUM8:
                pendingAction = 4;
                return;
            default:
                // Without soft-key mapping the raw code is compared against the game-action
                // constants and against -1 to -5 as up, down, left, right and fire.
                int gameAction = useSoftKeys ? getGameAction(keyCode) : keyCode;
                switch (gameAction) {
                    case UP:
                    case -1:
                        action = 2;
                        break;
                    case DOWN:
                    case -2:
                        action = 4;
                        break;
                    case RIGHT:
                    case -4:
                        action = 3;
                        break;
                    case FIRE:
                    case -5:
                        action = 6;
                        break;
                    default:
                        // Codes 21, -6 and -21 give action 0 and codes 22, -7 and -22 give action
                        // 1, the two corner actions; any other unmatched key gives 7.
                        switch (keyCode) {
                            case 21:
                            case -6:
                            case -21:
                                action = 0;
                                break;
                            case 22:
                            case -7:
                            case -22:
                                action = 1;
                                break;
                            default:
                                action = 7;
                                break;
                        }
                        break;
                    case -3:
                    case LEFT:
                        action = 5;
                        break;
                }
                pendingAction = action;
        }
    }

    /**
     * Always stores -1; the byte argument is not used.
     */
    private void clearPendingAction(byte action) {
        pendingAction = -1;
    }

    /**
     * Returns to the screen saved by hideNotify. The switch falls from default into the break, so
     * music restarts for every screen except 10, 17 and 18.
     */
    public final void showNotify() {
        if (GameConfig.screenId == 20) {
            GameConfig.screenId = GameConfig.savedScreenId;
            switch (GameConfig.screenId) {
                default:
                    playMusic("/music.mid");
                case 10:
                case 17:
                case 18:
                    break;
            }
        }
    }

    /**
     * On hiding, stops the music and records the current screen, with the game screen replaced by
     * the pause screen, then parks the canvas on screen 20, which paint draws as blank.
     */
    public final void hideNotify() {
        if (GameConfig.screenId != 20) {
            if (soundPlayer != null) {
                soundPlayer.stop();
            }
            if (GameConfig.screenId == 6) {
                GameConfig.screenId = 7;
            }
            GameConfig.savedScreenId = GameConfig.screenId;
            GameConfig.screenId = 20;
        }
    }

    /**
     * Touch input: taps pick menu rows or board cells directly and the bottom corners give actions
     * 0 and 1, matching the keys that paint handles for each screen.
     */
    public final void pointerPressed(int x, int y) {
        switch (GameConfig.screenId) {
            case 1:  //主菜单
                if (y >= menuTop) {
                    // Row index from the tap height using the same row step as drawing; tapping
                    // the highlighted row confirms it, and tapping another row only moves the
                    // highlight.
                    int index = (y - menuTop) /
                            ((bottomImage.getHeight() >> 1) + 5); //bottom1高 / 2 + 5
                    if (index < visibleItems) {
                        index += scrollOffset;
                        if (selectedIndex == index) {
                            pendingAction = 0;
                        } else {
                            selectedIndex = index;
                        }
                    }
                }
                break;
            case 2:
            case 3:
            case 13: //游戏记录
            case 9:
                // The back zone is the bottom-right corner, as wide as half of flag.png plus 5 px
                // and as tall as the image plus 5 px.
                if (x > GameConfig.screenWidth - (softKeyImage.getWidth() >> 1) - 5 &&
                        y > GameConfig.screenHeight - softKeyImage.getHeight() - 5) {
                    pendingAction = 1;
                }
                break;
            case 4: //退出
            case 8:
            case 15: //退出
                // On these screens the bottom-left zone of the same size also gives action 0.
                if (x > GameConfig.screenWidth - (softKeyImage.getWidth() >> 1) - 5 &&
                        y > GameConfig.screenHeight - softKeyImage.getHeight() - 5) {
                    pendingAction = 1;
                } else if (x < (softKeyImage.getWidth() >> 1) + 5 &&
                        y > GameConfig.screenHeight - softKeyImage.getHeight() - 5) {
                    pendingAction = 0;
                }
                break;
            case 5: //游戏声音
            case 19:
                if (x > GameConfig.screenWidth - (softKeyImage.getWidth() >> 1) - 5 &&
                        y > GameConfig.screenHeight - softKeyImage.getHeight() - 5) {
                    pendingAction = 1;
                } else if (x < (softKeyImage.getWidth() >> 1) + 5 &&
                        y > GameConfig.screenHeight - softKeyImage.getHeight() - 5) {
                    pendingAction = 0;
                } else if (y >= soundMenuTop) {
                    // Below the corner zones, a tap on a sound row either selects it or, when
                    // already selected, confirms it.
                    int index = (y - soundMenuTop) /
                            ((bottomImage.getHeight() >> 1) + 5);
                    if (index < 2) {
                        if (soundSelected == index) {
                            pendingAction = 0;
                        } else {
                            soundSelected = index;
                        }
                    }
                }
                break;
            case 6: //开始游戏
                // On the game screen the corners are 40 px wide within the bottom bar's height:
                // right shuffles and left pauses.
                if (x > GameConfig.screenWidth - 40 && y > GameConfig.screenHeight -
                        bottomBar.getHeight()) {
                    pendingAction = 1;
                } else if (x < 40 && y > GameConfig.screenHeight -
                        bottomBar.getHeight()) {
                    pendingAction = 0;
                } else if (x >= boardLeft && y >= boardTop) {
                    // A tap inside the grid moves the cursor there and acts as a select, so two
                    // taps on matching cakes try to join them.
                    int col = (x - boardLeft) / cellSize;
                    int row = (y - boardTop) / cellSize;
                    if (col < gridCols && row < gridRows) {
                        cursorRow = row;
                        cursorCol = col;
                        pendingAction = 6;
                    }
                }
                break;
            case 7: //暂停菜单
                // Same row logic as the main menu, for the four pause rows.
                if (y >= pauseMenuTop) {
                    int index = (y - pauseMenuTop) / ((bottomImage.getHeight() >> 1) + 5);
                    if (index < 4) {
                        if (pauseSelected == index) {
                            pendingAction = 0;
                        } else {
                            pauseSelected = index;
                        }
                    }
                }
                break;
            case 18:
                // The sound question takes taps only in its phase: bottom-left 40 by 30 px turns
                // sound on, bottom-right turns it off.
                if (showGameLogo) {
                    if (x < 40 && y > GameConfig.screenHeight - 30) {
                        pendingAction = 0;
                    } else if (x > GameConfig.screenWidth - 40 &&
                            y > GameConfig.screenHeight - 30) {
                        pendingAction = 1;
                    }
                }
                break;
        }
    }

    /**
     * Draws the path found by tryConnect from the selected cell to the cursor cell, then sets
     * pendingLinkType to 0 so it is drawn once.
     */
    private void drawPendingLink(Graphics g) {
        if (pendingLinkType != 0) {
            switch (pendingLinkType) {
                case 1:
                case 2:
                    drawLinkSegment(g, selRow, selCol, cursorRow, cursorCol);
                    break;
                // Type 3 bends at the selected row and cursor column; type 4 bends at the cursor
                // row and selected column.
                case 3:
                    drawLinkSegment(g, selRow, selCol, selRow, cursorCol);
                    drawLinkSegment(g, selRow, cursorCol, cursorRow, cursorCol);
                    break;
                case 4:
                    drawLinkSegment(g, selRow, selCol, cursorRow, selCol);
                    drawLinkSegment(g, cursorRow, selCol, cursorRow, cursorCol);
                    break;
                // Type 5 goes through both corners in linkPath, which may lie one cell outside the
                // board.
                case 5:
                    drawLinkSegment(g, selRow, selCol, linkPath[0], linkPath[1]);
                    drawLinkSegment(g, linkPath[0], linkPath[1], linkPath[2], linkPath[3]);
                    drawLinkSegment(g, linkPath[2], linkPath[3], cursorRow, cursorCol);
            }
            pendingLinkType = 0;
        }
    }

    /**
     * Draws a segment between two cell centres as a white centre line with light blue lines one
     * pixel either side, making it three pixels wide.
     */
    private void drawLinkSegment(Graphics g, int startRow, int startCol, int endRow, int endCol) {
        g.setColor(169, 235, 255);
        g.drawLine(boardLeft + startCol * cellSize + cellSize / 2 - 1, boardTop +
                startRow * cellSize + cellSize / 2 - 1, boardLeft + endCol * cellSize +
                cellSize / 2 - 1, boardTop + endRow * cellSize + cellSize / 2 - 1);
        g.drawLine(boardLeft + startCol * cellSize + cellSize / 2 + 1, boardTop +
                startRow * cellSize + cellSize / 2 + 1, boardLeft + endCol * cellSize +
                cellSize / 2 + 1, boardTop + endRow * cellSize + cellSize / 2 + 1);
        g.setColor(16777215);
        g.drawLine(boardLeft + startCol * cellSize + cellSize / 2, boardTop + startRow *
                cellSize + cellSize / 2, boardLeft + endCol * cellSize + cellSize / 2,
                boardTop + endRow * cellSize + cellSize / 2);
    }

    /**
     * True when both points share a row and every cell strictly between their columns is -1;
     * neighbouring columns check nothing. With endCol -1 it checks from startCol - 1 down to
     * column 0, and with endCol gridCols from gridCols - 1 down to startCol + 1, which tests a
     * route to the edge.
     */
    private boolean isClearHorizontal(int row, int startCol, int endRow, int endCol) {
        if (row != endRow) {
            return false;
        } else if (startCol > endCol) {
            for (int col = startCol - 1; col > endCol; col--) {
                if (board[row][col] != -1) {
                    return false;
                }
            }
        } else {
            for (int col = endCol - 1; col > startCol; col--) {
                if (board[row][col] != -1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The column version of isClearHorizontal: endRow -1 checks rows 0..startRow-1 and endRow
     * gridRows checks startRow+1..gridRows-1, both toward the board edge.
     */
    private boolean isClearVertical(int startRow, int col, int endRow, int endCol) {
        if (col != endCol) {
            return false;
        } else if (endRow > startRow) {
            for (int row = startRow + 1; row < endRow; row++) {
                if (board[row][col] != -1) {
                    return false;
                }
            }
        } else {
            for (int row = endRow + 1; row < startRow; row++) {
                if (board[row][col] != -1) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isEmptyCell(int row, int col) {
        if (board[row][col] == -1) {
            return true;
        }
        return false;
    }

    /**
     * Tries a one-corner route: 3 uses corner (row1, col2), reached along row1 then down col2; 4
     * uses corner (row2, col1), along col1 then row2. The corner must be empty, and 0 means
     * neither route is clear.
     */
    private int findCornerLink(int row1, int col1, int row2, int col2) {
        // The single & evaluates both checks even when the first fails; none of them changes
        // state, so only the combined result matters.
        if (isEmptyCell(row1, col2) && isClearHorizontal(row1, col1, row1, col2) &
                isClearVertical(row1, col2, row2, col2)) {
            return 3;
        }
        if (isEmptyCell(row2, col1) && isClearVertical(row1, col1, row2, col1) &
                isClearHorizontal(row2, col1, row2, col2)) {
            return 4;
        }
        return 0;
    }

    /**
     * Checks whether the selected and cursor cakes match and can be joined with at most two
     * corners, trying straight, one-corner, two-corner and outer-edge routes in that order; on
     * success it empties both cells and leaves the path for drawPendingLink.
     */
    private boolean tryConnect() { //消除
        boolean success = false;
        // An emptied cell cannot be matched, even when both cells are -1 and so compare equal.
        if (board[cursorRow][cursorCol] == -1 || board[selRow][selCol] == -1) {
            return false;
        }
        int linkType = 0;
        if (board[selRow][selCol] == board[cursorRow][cursorCol]) { //相同
            // Straight first, e.g. (2,1) and (2,4) join as type 1 when (2,2) and (2,3) are empty.
            if (isClearHorizontal(selRow, selCol, cursorRow, cursorCol)) { //同行的糖果可以消除
                linkType = 1;
            } else if (isClearVertical(selRow, selCol, cursorRow, cursorCol)) { //同列的糖果可以消除
                linkType = 2;
            } else {
                int cornerType;
                if ((cornerType = findCornerLink(selRow, selCol, cursorRow, cursorCol)) !=
                        0) {
                    linkType = cornerType;
                } else {
                    // 两个拐点：沿选中糖果所在的列和行寻找空格作为第一个拐点
                    for (int row = selRow - 1; row >= 0 &&
                            board[row][selCol] == -1; row--) {
                        // Two-corner search, upward first: each empty cell above the selection
                        // becomes the first corner, and findCornerLink from it to the cursor
                        // supplies the second; the first hit wins. linkPath is also written on
                        // misses but is read only when the type is 5.
                        linkPath[0] = row;
                        linkPath[1] = selCol;
                        if ((cornerType = findCornerLink(row, selCol, cursorRow,
                                cursorCol)) != 0) {
                            switch (cornerType) {
                                case 3:
                                    linkPath[2] = row;
                                    linkPath[3] = cursorCol;
                                    break;
                                case 4:
                                    linkPath[2] = cursorRow;
                                    linkPath[3] = selCol;
                                    break;
                            }
                            linkType = 5;
                            break;
                        }
                    }
                    if (linkType == 0) {
                        // Then downward from the selection, stopping at the first cake or the
                        // bottom row.
                        for (int row = selRow + 1; row < gridRows &&
                                board[row][selCol] == -1; row++) {
                            linkPath[0] = row;
                            linkPath[1] = selCol;
                            if ((cornerType = findCornerLink(row, selCol, cursorRow,
                                    cursorCol)) != 0) {
                                switch (cornerType) {
                                    case 3:
                                        linkPath[2] = row;
                                        linkPath[3] = cursorCol;
                                        break;
                                    case 4:
                                        linkPath[2] = cursorRow;
                                        linkPath[3] = selCol;
                                        break;
                                }
                                linkType = 5;
                                break;
                            }
                        }
                    }
                    if (linkType == 0) {
                        // Then leftward along the selected row; here the first corner is in the
                        // selection's row, so the type-3 second corner uses selRow.
                        for (int col = selCol - 1; col >= 0 &&
                                board[selRow][col] == -1; col--) {
                            linkPath[0] = selRow;
                            linkPath[1] = col;
                            if ((cornerType = findCornerLink(selRow, col, cursorRow,
                                    cursorCol)) != 0) {
                                switch (cornerType) {
                                    case 3:
                                        linkPath[2] = selRow;
                                        linkPath[3] = cursorCol;
                                        break;
                                    case 4:
                                        linkPath[2] = cursorRow;
                                        linkPath[3] = col;
                                        break;
                                }
                                linkType = 5;
                                break;
                            }
                        }
                    }
                    if (linkType == 0) {
                        // Finally rightward along the selected row.
                        for (int col = selCol + 1; col < gridCols &&
                                board[selRow][col] == -1; col++) {
                            linkPath[0] = selRow;
                            linkPath[1] = col;
                            if ((cornerType = findCornerLink(selRow, col, cursorRow,
                                    cursorCol)) != 0) {
                                switch (cornerType) {
                                    case 3:
                                        linkPath[2] = selRow;
                                        linkPath[3] = cursorCol;
                                        break;
                                    case 4:
                                        linkPath[2] = cursorRow;
                                        linkPath[3] = col;
                                        break;
                                }
                                linkType = 5;
                                break;
                            }
                        }
                    }
                    // Outer routes: both cakes need a clear run to the same edge, and the path
                    // uses two corners just past it, tried top, left, bottom, right. Example: with
                    // open columns above both cakes, the corners are (-1, selCol) and (-1,
                    // cursorCol).
                    if (linkType == 0) {
                        // 沿棋盘外侧连线
                        if (isClearVertical(selRow, selCol, -1, selCol) &
                                isClearVertical(cursorRow, cursorCol, -1, cursorCol)) {
                            linkType = 5;
                            linkPath[0] = -1;
                            linkPath[1] = selCol;
                            linkPath[2] = -1;
                            linkPath[3] = cursorCol;
                        } else if (isClearHorizontal(selRow, selCol, selRow, -1) &
                                isClearHorizontal(cursorRow, cursorCol, cursorRow, -1)) {
                            linkType = 5;
                            linkPath[0] = selRow;
                            linkPath[1] = -1;
                            linkPath[2] = cursorRow;
                            linkPath[3] = -1;
                        } else if (isClearVertical(selRow, selCol, gridRows, selCol) &
                                isClearVertical(cursorRow, cursorCol, gridRows, cursorCol)) {
                            linkType = 5;
                            linkPath[0] = gridRows;
                            linkPath[1] = selCol;
                            linkPath[2] = gridRows;
                            linkPath[3] = cursorCol;
                        } else if (isClearHorizontal(selRow, selCol, selRow, gridCols) &
                                isClearHorizontal(cursorRow, cursorCol, cursorRow, gridCols)) {
                            linkType = 5;
                            linkPath[0] = selRow;
                            linkPath[1] = gridCols;
                            linkPath[2] = cursorRow;
                            linkPath[3] = gridCols;
                        }
                    }
                }
            }
        }
        // Any found type marks the pair as removed; the caller adds score and time and counts down
        // piecesLeft.
        pendingLinkType = linkType;
        if (pendingLinkType != 0) {
            board[cursorRow][cursorCol] = -1;
            board[selRow][selCol] = -1;
            success = true;
        }
        return success;
    }

    /**
     * Frame loop that runs until screenId becomes 11; serviceRepaints makes paint finish before
     * the sleep, so input handling and animation advance once per frame.
     */
    public final void run() {
        long lastTime =  System.currentTimeMillis();
        while (GameConfig.screenId != 11) {
            try {
                repaint();
                serviceRepaints();
                // Sleeps for the rest of the frame interval: with an interval of 100 ms and a 30
                // ms frame it sleeps 70 ms, and an overlong frame does not sleep.
                long delta = GameConfig.interval -
                        (System.currentTimeMillis() - lastTime);
                if (delta > 0) {
                    Thread.sleep(delta);
                }
                lastTime = System.currentTimeMillis();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Drops the splash images after the intro animation; loadIntroLogos loads them again if the
     * splash is shown again.
     */
    private void releaseLogoImages() {
        gameLogoImage = null;
        soundAskImage = null;
        logoBgImage = null;
        logoImages = null;
        logo51Image = null;
        logo52Image = null;
    }

    /**
     * Loads the splash images; on failure it prints a message and leaves later images unset, which
     * paint then draws without checks.
     */
    private void loadIntroLogos() {
        try {
            gameLogoImage = Image.createImage("/logo/gameLogo.png");
            soundAskImage = Image.createImage("/logo/soundAsk.png");
            logoBgImage = Image.createImage("/logo/bg.png");
            logoImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                logoImages[i] = Image.createImage("/logo/logo" + i + ".png");
            }
            logo51Image = Image.createImage("/logo/logo51.png");
            logo52Image = Image.createImage("/logo/logo52.png");
        } catch (Exception ex) {
            System.out.println("there is a error when init");
        }
    }

    /**
     * Draws one row of logoScript over the centred logo background; slot i reads image index from
     * entry 2i and a value from entry 2i+1.
     */
    private void drawIntroLogos(Graphics g) {
        // Resets the clip to the current clip size from the origin before clearing.
        g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(logoBgImage, GameConfig.screenWidth / 2,
                GameConfig.screenHeight / 2, 3);
        // Top edge of the centred background; the slot heights are measured from it.
        int yy = (GameConfig.screenHeight - logoBgImage.getHeight()) / 2;
        for (int i = 0; i < 3; i++) {
            // An index of -1 leaves the slot empty for this frame.
            if (logoScript[logoIndex][i << 1] == -1) {
                continue;
            }
            int xx = logoXOffsets[i] +
                    (GameConfig.screenWidth - logoBgImage.getWidth()) / 2;
            // Index 3 draws at the first slot's x and index 4 at the third slot's x, whatever slot
            // listed them.
            if (logoScript[logoIndex][i << 1] == 3) {
                xx = logoXOffsets[0] +
                        (GameConfig.screenWidth - logoBgImage.getWidth()) / 2;
            } else if (logoScript[logoIndex][i << 1] == 4) {
                xx = logoXOffsets[2] +
                        (GameConfig.screenWidth - logoBgImage.getWidth()) / 2;
            }
            // For index 5 the value picks the picture: pieceColors[0] gives logo51.png,
            // pieceColors[1] gives logo5.png and pieceColors[2] gives logo52.png, each at its own
            // height; pieceColors[3] draws nothing.
            if (logoScript[logoIndex][i << 1] == 5) {
                if (logoScript[logoIndex][(i << 1) + 1] == pieceColors[0]) {
                    g.drawImage(logo51Image, xx, yy + 73, 17);
                } else if (logoScript[logoIndex][(i << 1) + 1] == pieceColors[1]) {
                    g.drawImage(logoImages[logoScript[logoIndex][i << 1]], xx, yy +
                            100, 3);
                } else if (logoScript[logoIndex][(i << 1) + 1] == pieceColors[2]) {
                    g.drawImage(logo52Image, xx, yy + 72, 17);
                }
            } else {
                // Other indices draw logo<index>.png centred 100 px below the background top,
                // shifted down by the row's value.
                g.drawImage(logoImages[logoScript[logoIndex][i << 1]], xx,
                        100 + yy + logoScript[logoIndex][(i << 1) + 1], 3);
            }
        }
    }
}
