/*
 * Tests the board on a running game through GameHarness. Each test boots to the main menu with
 * sound off, presses FIRE to reach screen 6, and then reads the canvas's live board array by
 * reflection. It edits that array in place, so the game plays on whatever layout the test writes.
 * Taps are aimed at cell centres worked out from the canvas fields cellSize, boardLeft and
 * boardTop. A cell holds a piece type index, or -1 once it is empty.
 */
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

public class BoardTest
{
	/**
	 * The array comes straight from the canvas field, so writes made by a test change the game's
	 * own board.
	 */
	private static int[][] newGame() throws Exception
	{
		GameHarness.boot(false);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(6, GameHarness.screen());
		return (int[][]) GameHarness.get("board");
	}

	private static void tapCell(int row, int col)
	{
		int cell = GameHarness.number("cellSize");
		// Aims at the middle of the cell so a tap cannot land on a neighbour. For example, if
		// cellSize were 20 and boardLeft 8, column 2 would give x = 8 + 40 + 10 = 58.
		GameHarness.tap(GameHarness.number("boardLeft") + col * cell + cell / 2, GameHarness.number("boardTop") + row * cell + cell / 2);
	}

	// Fills the board with one piece type, then lays out the cells given as {row, col, type}
	private static void layOut(int[][] board, int fill, int[]... cells)
	{
		for (int[] row : board) Arrays.fill(row, fill);
		for (int[] cell : cells) board[cell[0]][cell[1]] = cell[2];
	}

	/**
	 * Flattens the board row by row and sorts it, so two boards compare as multisets whatever
	 * their layout. Empty cells (-1) sort first, so element 0 being at least 0 means no cell is
	 * empty.
	 */
	private static int[] sorted(int[][] board)
	{
		int[] all = Arrays.stream(board).flatMapToInt(Arrays::stream).toArray();
		Arrays.sort(all);
		return all;
	}

	@Test
	public void newGameFillsTheGridWithPairsAndTheCursorWraps() throws Exception
	{
		int[][] board = newGame();
		int rows = GameHarness.number("gridRows"), cols = GameHarness.number("gridCols"), cell = GameHarness.number("cellSize");
		assertEquals(rows, board.length);
		assertEquals(cols, board[0].length);
		assertTrue(rows * cell <= GameHarness.canvas.getHeight() && cols * cell <= GameHarness.canvas.getWidth());
		assertEquals(rows * cols, GameHarness.number("piecesLeft"));
		int[] count = new int[GameHarness.number("cakeTypes")];
		// Counting is indexed by piece type, so this relies on a fresh board having no -1 cells.
		// An even count for each type means every piece has a partner.
		for (int piece : sorted(board)) count[piece]++;
		for (int n : count) assertEquals(0, n % 2);

		// From the start cell (0,0), '2' goes up and wraps to the last row, and '8' then wraps
		// down to row 0. '4' and '6' wrap the columns the same way.
		GameHarness.press('2');
		assertEquals(rows - 1, GameHarness.number("cursorRow"));
		GameHarness.press('8');
		assertEquals(0, GameHarness.number("cursorRow"));
		GameHarness.press('4');
		assertEquals(cols - 1, GameHarness.number("cursorCol"));
		GameHarness.press('6');
		assertEquals(0, GameHarness.number("cursorCol"));
	}

	// Lays pieces a and b, taps them and tells whether the pair went (+10 score, two pieces fewer)
	private static boolean links(int[][] board, int[] a, int[] b)
	{
		// The first tap selects a and the second tries to link it to b. The pair counts as gone
		// only if both cells became -1, and the score and piece count must agree with that.
		int score = GameHarness.number("score"), left = GameHarness.number("piecesLeft");
		board[a[0]][a[1]] = a[2];
		board[b[0]][b[1]] = b[2];
		tapCell(a[0], a[1]);
		tapCell(b[0], b[1]);
		boolean gone = board[a[0]][a[1]] == -1 && board[b[0]][b[1]] == -1;
		assertEquals(gone ? score + 10 : score, GameHarness.number("score"));
		assertEquals(gone ? left - 2 : left, GameHarness.number("piecesLeft"));
		return gone;
	}

	@Test
	public void aPairLinksWithAtMostTwoTurnsAlsoRoundTheBoard() throws Exception
	{
		// Walls are type-1 pieces, and paths are carved with -1. In the two-turn case the path
		// runs up from (2,1) to row 1, right to (1,4), then down to (2,4). layOut runs before
		// every case because a successful link empties both ends.
		int[][] board = newGame();
		int[] a = {2, 1, 0};
		layOut(board, 1, new int[] {2, 2, -1}, new int[] {2, 3, -1});
		assertTrue("straight", links(board, a, new int[] {2, 4, 0}));
		layOut(board, 1, new int[] {2, 2, -1}, new int[] {2, 3, -1}, new int[] {3, 3, -1});
		assertTrue("one turn", links(board, a, new int[] {4, 3, 0}));
		layOut(board, 1, new int[] {1, 1, -1}, new int[] {1, 2, -1}, new int[] {1, 3, -1}, new int[] {1, 4, -1});
		assertTrue("two turns", links(board, a, new int[] {2, 4, 0}));
		// With no cells given, the whole board is walls. The only link between (0,2) and (0,5)
		// leaves the top edge and comes back, which is two turns.
		layOut(board, 1);
		assertTrue("round the outside", links(board, new int[] {0, 2, 0}, new int[] {0, 5, 0}));

		layOut(board, 1, new int[] {2, 2, -1});
		// Only (2,2) is open, so the wall at (2,3) blocks the straight path and every detour.
		assertFalse("blocked", links(board, a, new int[] {2, 4, 0}));
		layOut(board, 1, new int[] {2, 2, -1});
		assertFalse("different", links(board, a, new int[] {2, 3, 2}));
	}

	@Test
	public void shuffleKeepsThePieces() throws Exception
	{
		// Two cells are emptied first so the check also covers empty cells keeping their count.
		// The tap leaves a selection that the shuffle must clear.
		int[][] board = newGame();
		board[0][0] = -1;
		board[0][1] = -1;
		int[] before = sorted(board);
		tapCell(3, 3);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertEquals(-1, GameHarness.number("selCol"));
		assertArrayEquals(before, sorted(board));
	}

	@Test
	public void clearingTheBoardShowsOkAndDealsTheNextLevel() throws Exception
	{
		int[][] board = newGame();
		// Only the adjacent pair of type 3 is left, so piecesLeft is set to 2 to match it. The
		// link then empties the board.
		layOut(board, -1, new int[] {5, 5, 3}, new int[] {5, 6, 3});
		GameHarness.set("piecesLeft", 2);
		GameHarness.set("timeLeft", 50);
		tapCell(5, 5);
		tapCell(5, 6);
		assertTrue((Boolean) GameHarness.get("levelWon"));
		GameHarness.waitFor(() -> GameHarness.number("level") == 1);
		assertFalse((Boolean) GameHarness.get("levelWon"));
		// The next level deals a full board with no empty cell.
		assertEquals(board.length * board[0].length, GameHarness.number("piecesLeft"));
		assertTrue(sorted(board)[0] >= 0);
		int bar = GameHarness.number("timeBarWidth") - 1;
		assertEquals(bar, GameHarness.number("timeLeft"));
		// Each level shortens the full time by 60000. For example, if bar were 100, timeStep would
		// be 4800 at level 1 against 5400 at level 0.
		assertEquals((540000 - 60000) / bar, GameHarness.number("timeStep"));

		// This leaves through the pause menu's last item to the main menu. Starting a new game
		// from there resets the level to 0 and the step to its full value.
		GameHarness.press(GameHarness.SOFT_LEFT, GameHarness.UP, GameHarness.FIRE, GameHarness.SOFT_LEFT);
		assertEquals(1, GameHarness.screen());
		GameHarness.press(GameHarness.FIRE);
		assertEquals(0, GameHarness.number("level"));
		assertEquals(540000 / bar, GameHarness.number("timeStep"));
	}

	@Test
	public void qwertyLettersActAsDigitsAndATapMovesAndSelects() throws Exception
	{
		GameHarness.boot(false);
		// 't' acts as '2' (up), so from item 0 the menu wraps to item 6.
		GameHarness.press('t');
		assertEquals(6, GameHarness.get("selectedIndex"));
		// 'b' acts as '8' (down), wrapping from 6 to item 0, and 'g' acts as '5' (fire), which
		// opens item 0, the game.
		GameHarness.press('b', 'g');
		assertEquals(6, GameHarness.screen());
		GameHarness.press('h', 'b');
		assertEquals(1, GameHarness.number("cursorCol"));
		assertEquals(1, GameHarness.number("cursorRow"));
		GameHarness.press('f', 't');
		assertEquals(0, GameHarness.number("cursorCol"));
		assertEquals(0, GameHarness.number("cursorRow"));

		// A tap both moves the cursor and selects the cell.
		tapCell(3, 2);
		assertEquals(3, GameHarness.number("cursorRow"));
		assertEquals(2, GameHarness.number("cursorCol"));
		assertEquals(3, GameHarness.number("selRow"));
		assertEquals(2, GameHarness.number("selCol"));
	}
}
