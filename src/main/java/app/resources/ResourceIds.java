/*
 * Holds two kinds of static data: int constants that are zero-based positions, and int arrays of
 * ids that are read back by those positions. No logic runs here. The rule the code depends on is
 * that a position constant is only meaningful while it stays below the length of the array it is
 * read against, and while the entries before it keep their places. Every member is static, so
 * callers use ResourceIds.name without creating an instance. The int constants are compile-time
 * constants that javac copies into calling code, while each array is built once when the class is
 * initialized and then shared by every reader.
 */
package app.resources;

/**
 * Attribute id arrays for styled views, with the index of each attribute
 * inside its array.
 */
public final class ResourceIds {
	/**
	 * Each index constant holds a zero-based position, so the value 1 names the second entry of
	 * whichever array it is read against. The name does not record which array that is; the
	 * pairing lives in the calling code. Because these are static final ints with literal values,
	 * Java inlines them into callers at compile time, so a changed value only takes effect in
	 * callers that are compiled again.
	 */
	public static final int indexA1 = 1;

	public static final int indexA2 = 2;

	/**
	 * Shares the value 2 with indexA2, and other constants such as indexB1 and indexC4 hold 2 as
	 * well. An equal number is only an equal position. Two constants with the same value can point
	 * into different arrays, so they are not aliases for the same attribute and cannot be merged
	 * on value alone.
	 */
	public static final int indexA3 = 2;

	public static final int indexA4 = 0;

	/**
	 * A position of 27 is valid only against an array of at least 28 entries. For example,
	 * attrGroupA has 29 entries at positions 0 to 28, so 27 is its second-to-last slot and holds
	 * 2130969720 there. Against any array of 27 or fewer entries, the same constant would fall
	 * outside its bounds.
	 */
	public static final int indexA5 = 27;

	public static final int indexA7 = 8;

	/**
	 * A position of 62 needs an array of at least 63 entries. Counting the arrays below,
	 * attrGroupA (29 entries) and attrGroupAA0 (42) are too short, while attrGroupR7 (67) and
	 * attrGroupAC (127) are long enough. Reading this constant against one of the shorter arrays
	 * would go past its end.
	 */
	public static final int indexA8 = 62;

	public static final int indexB0 = 0;

	public static final int indexB1 = 2;

	public static final int indexB4 = 1;

	public static final int indexB5 = 30;

	public static final int indexB6 = 0;

	public static final int indexB7 = 9;

	public static final int indexB8 = 63;

	public static final int indexC0 = 1;

	public static final int indexC3 = 1;

	public static final int indexC4 = 2;

	public static final int indexC5 = 31;

	public static final int indexC6 = 1;

	public static final int indexC7 = 10;

	public static final int indexC8 = 64;

	public static final int indexD0 = 2;

	public static final int indexD1 = 0;

	public static final int indexD3 = 2;

	public static final int indexD5 = 32;

	public static final int indexD6 = 2;

	public static final int indexD7 = 11;

	public static final int indexD8 = 65;

	/**
	 * The plain single-letter constants from indexE to indexP count up in step, from 0 to 11.
	 * Where consecutive constants count like this and index the same array, inserting one entry at
	 * position 3 of that array would require indexH and every later constant in the run to be
	 * raised by one. Otherwise each of them would read its neighbour's entry.
	 */
	public static final int indexE = 0;

	public static final int indexE0 = 3;

	public static final int indexE1 = 1;

	public static final int indexE3 = 3;

	public static final int indexE4 = 0;

	public static final int indexE5 = 33;

	public static final int indexE6 = 3;

	public static final int indexE7 = 12;

	/**
	 * At 66, this is the largest position held by any constant in this class. The constants
	 * indexA8 to indexE8 hold 62 to 66. Only an array of 67 or more entries can take this value:
	 * attrGroupR7 has exactly 67, so 66 is its last slot, and attrGroupAC has 127.
	 */
	public static final int indexE8 = 66;

	public static final int indexF = 1;

	public static final int indexF0 = 4;

	public static final int indexF3 = 4;

	public static final int indexF4 = 1;

	public static final int indexF5 = 34;

	public static final int indexF6 = 4;

	public static final int indexF7 = 13;

	public static final int indexG = 2;

	public static final int indexG0 = 5;

	public static final int indexG1 = 0;

	public static final int indexG3 = 6;

	public static final int indexG6 = 5;

	public static final int indexG7 = 14;

	public static final int indexG8 = 0;

	public static final int indexH = 3;

	public static final int indexH0 = 6;

	public static final int indexH1 = 1;

	public static final int indexH3 = 7;

	public static final int indexH4 = 0;

	public static final int indexH6 = 6;

	public static final int indexH7 = 15;

	public static final int indexH8 = 1;

	public static final int indexI = 4;

	public static final int indexI0 = 7;

	public static final int indexI1 = 2;

	public static final int indexI3 = 8;

	public static final int indexI4 = 1;

	public static final int indexI6 = 7;

	public static final int indexI7 = 16;

	public static final int indexI8 = 2;

	public static final int indexJ = 5;

	public static final int indexJ0 = 8;

	public static final int indexJ3 = 9;

	public static final int indexJ4 = 2;

	public static final int indexJ6 = 8;

	public static final int indexJ7 = 17;

	public static final int indexK = 6;

	public static final int indexK0 = 9;

	public static final int indexK4 = 3;

	public static final int indexK6 = 9;

	public static final int indexK7 = 18;

	public static final int indexL = 7;

	public static final int indexL0 = 10;

	public static final int indexL3 = 0;

	public static final int indexL4 = 4;

	public static final int indexL6 = 10;

	public static final int indexL7 = 19;

	public static final int indexM = 8;

	public static final int indexM0 = 11;

	public static final int indexM3 = 1;

	public static final int indexM5 = 0;

	public static final int indexM6 = 11;

	public static final int indexM7 = 20;

	public static final int indexN = 9;

	public static final int indexN0 = 12;

	public static final int indexN3 = 2;

	public static final int indexN6 = 12;

	public static final int indexN7 = 21;

	public static final int indexO = 10;

	public static final int indexO0 = 13;

	public static final int indexO3 = 3;

	public static final int indexO6 = 13;

	public static final int indexO7 = 22;

	public static final int indexP = 11;

	public static final int indexP0 = 14;

	public static final int indexP3 = 4;

	public static final int indexP6 = 14;

	public static final int indexP7 = 23;

	public static final int indexQ0 = 15;

	public static final int indexQ2 = 0;

	public static final int indexQ3 = 5;

	public static final int indexQ6 = 15;

	public static final int indexQ7 = 24;

	/**
	 * The plain upper-case letters restart here at 1 rather than continuing from indexP at 11.
	 * Together with the lower-case runs, where indexl to indexs count 0 to 7 and indexv to indexx
	 * count 0 to 2, this means a letter's place in the alphabet says nothing about its position
	 * value.
	 */
	public static final int indexR = 1;

	public static final int indexR0 = 16;

	public static final int indexR2 = 1;

	public static final int indexR3 = 6;

	public static final int indexR5 = 0;

	public static final int indexR6 = 16;

	public static final int indexR7 = 25;

	public static final int indexS = 2;

	public static final int indexS0 = 17;

	public static final int indexS3 = 7;

	public static final int indexS6 = 17;

	public static final int indexS7 = 26;

	public static final int indexT = 3;

	public static final int indexT0 = 18;

	public static final int indexT3 = 8;

	public static final int indexT5 = 0;

	public static final int indexT6 = 18;

	public static final int indexT7 = 27;

	public static final int indexU = 4;

	public static final int indexU0 = 19;

	public static final int indexU2 = 0;

	public static final int indexU3 = 9;

	public static final int indexU6 = 19;

	public static final int indexU7 = 28;

	public static final int indexV = 5;

	public static final int indexV0 = 20;

	public static final int indexV2 = 1;

	public static final int indexV6 = 20;

	public static final int indexV7 = 29;

	public static final int indexW = 6;

	public static final int indexW0 = 21;

	public static final int indexW2 = 2;

	public static final int indexW3 = 0;

	public static final int indexW5 = 0;

	public static final int indexW6 = 21;

	public static final int indexW7 = 30;

	public static final int indexX = 7;

	public static final int indexX0 = 22;

	public static final int indexX2 = 3;

	public static final int indexX3 = 1;

	public static final int indexX5 = 1;

	public static final int indexX6 = 22;

	public static final int indexX7 = 31;

	public static final int indexY = 8;

	public static final int indexY0 = 23;

	public static final int indexY1 = 0;

	public static final int indexY3 = 2;

	public static final int indexY5 = 2;

	public static final int indexY6 = 23;

	public static final int indexY7 = 32;

	public static final int indexZ0 = 24;

	public static final int indexZ1 = 1;

	public static final int indexZ3 = 3;

	public static final int indexZ4 = 0;

	public static final int indexZ5 = 3;

	public static final int indexZ6 = 24;

	public static final int indexZ7 = 33;

	public static final int indexa1 = 25;

	public static final int indexa3 = 0;

	public static final int indexa4 = 4;

	public static final int indexa5 = 1;

	public static final int indexa6 = 4;

	public static final int indexa7 = 25;

	public static final int indexa8 = 34;

	public static final int indexb1 = 26;

	public static final int indexb2 = 0;

	public static final int indexb3 = 1;

	public static final int indexb4 = 5;

	public static final int indexb5 = 2;

	public static final int indexb6 = 5;

	public static final int indexb8 = 35;

	public static final int indexc0 = 0;

	public static final int indexc1 = 27;

	public static final int indexc2 = 1;

	public static final int indexc3 = 2;

	public static final int indexc4 = 6;

	public static final int indexc5 = 3;

	public static final int indexc6 = 6;

	public static final int indexc7 = 0;

	public static final int indexc8 = 36;

	public static final int indexd0 = 1;

	public static final int indexd1 = 28;

	public static final int indexd2 = 2;

	public static final int indexd4 = 7;

	public static final int indexd5 = 4;

	public static final int indexd6 = 7;

	public static final int indexd7 = 1;

	public static final int indexd8 = 37;

	public static final int indexe0 = 2;

	public static final int indexe1 = 29;

	public static final int indexe2 = 3;

	public static final int indexe3 = 0;

	public static final int indexe4 = 11;

	public static final int indexe5 = 5;

	public static final int indexe6 = 8;

	public static final int indexe7 = 2;

	public static final int indexe8 = 38;

	public static final int indexf0 = 3;

	public static final int indexf1 = 30;

	public static final int indexf2 = 4;

	public static final int indexf3 = 1;

	public static final int indexf4 = 12;

	public static final int indexf5 = 6;

	public static final int indexf6 = 9;

	public static final int indexf7 = 3;

	public static final int indexf8 = 39;

	public static final int indexg0 = 4;

	public static final int indexg1 = 31;

	public static final int indexg2 = 5;

	public static final int indexg3 = 2;

	public static final int indexg5 = 7;

	public static final int indexg7 = 4;

	public static final int indexg8 = 40;

	public static final int indexh0 = 5;

	public static final int indexh1 = 32;

	public static final int indexh2 = 6;

	public static final int indexh3 = 3;

	public static final int indexh4 = 0;

	public static final int indexh5 = 8;

	public static final int indexh7 = 5;

	public static final int indexh8 = 41;

	public static final int indexi0 = 6;

	public static final int indexi1 = 33;

	public static final int indexi2 = 7;

	public static final int indexi3 = 4;

	public static final int indexi4 = 1;

	public static final int indexi5 = 9;

	public static final int indexi7 = 6;

	public static final int indexi8 = 42;

	public static final int indexj0 = 7;

	public static final int indexj1 = 34;

	public static final int indexj2 = 8;

	public static final int indexj3 = 5;

	public static final int indexj4 = 2;

	public static final int indexj5 = 10;

	public static final int indexj7 = 7;

	public static final int indexj8 = 43;

	public static final int indexk0 = 8;

	public static final int indexk1 = 35;

	public static final int indexk2 = 9;

	public static final int indexk3 = 6;

	public static final int indexk5 = 11;

	public static final int indexk6 = 0;

	public static final int indexk7 = 8;

	public static final int indexk8 = 44;

	public static final int indexl = 0;

	public static final int indexl0 = 9;

	public static final int indexl1 = 36;

	public static final int indexl2 = 10;

	public static final int indexl3 = 7;

	public static final int indexl4 = 0;

	public static final int indexl5 = 12;

	public static final int indexl6 = 1;

	public static final int indexl7 = 9;

	public static final int indexl8 = 45;

	public static final int indexm = 1;

	public static final int indexm0 = 10;

	public static final int indexm1 = 37;

	public static final int indexm2 = 11;

	public static final int indexm3 = 8;

	public static final int indexm4 = 1;

	public static final int indexm5 = 13;

	public static final int indexm6 = 2;

	public static final int indexm7 = 10;

	public static final int indexm8 = 46;

	public static final int indexn = 2;

	public static final int indexn0 = 11;

	public static final int indexn1 = 39;

	public static final int indexn2 = 12;

	public static final int indexn3 = 9;

	public static final int indexn4 = 2;

	public static final int indexn5 = 14;

	public static final int indexn6 = 3;

	public static final int indexn7 = 12;

	public static final int indexn8 = 47;

	public static final int indexo = 3;

	public static final int indexo0 = 12;

	public static final int indexo1 = 40;

	public static final int indexo2 = 15;

	public static final int indexo3 = 10;

	public static final int indexo4 = 3;

	public static final int indexo5 = 15;

	public static final int indexo6 = 4;

	public static final int indexo7 = 14;

	public static final int indexo8 = 48;

	public static final int indexp = 4;

	public static final int indexp0 = 13;

	public static final int indexp1 = 41;

	public static final int indexp2 = 16;

	public static final int indexp3 = 11;

	public static final int indexp5 = 16;

	public static final int indexp6 = 5;

	public static final int indexp8 = 49;

	public static final int indexq = 5;

	public static final int indexq0 = 14;

	public static final int indexq3 = 12;

	public static final int indexq4 = 0;

	public static final int indexq5 = 17;

	public static final int indexq6 = 6;

	public static final int indexq7 = 0;

	public static final int indexq8 = 50;

	public static final int indexr = 6;

	public static final int indexr0 = 15;

	public static final int indexr1 = 0;

	public static final int indexr2 = 0;

	public static final int indexr3 = 13;

	public static final int indexr4 = 1;

	public static final int indexr5 = 18;

	public static final int indexr6 = 7;

	public static final int indexr8 = 51;

	public static final int indexs = 7;

	public static final int indexs0 = 16;

	public static final int indexs1 = 1;

	public static final int indexs3 = 14;

	public static final int indexs5 = 19;

	public static final int indexs7 = 0;

	public static final int indexs8 = 52;

	public static final int indext0 = 17;

	public static final int indext1 = 2;

	public static final int indext2 = 0;

	public static final int indext3 = 15;

	public static final int indext4 = 0;

	public static final int indext5 = 20;

	public static final int indext7 = 1;

	public static final int indext8 = 53;

	public static final int indexu0 = 18;

	public static final int indexu1 = 3;

	public static final int indexu2 = 1;

	public static final int indexu3 = 16;

	public static final int indexu4 = 1;

	public static final int indexu5 = 21;

	public static final int indexu7 = 2;

	public static final int indexu8 = 54;

	public static final int indexv = 0;

	public static final int indexv0 = 19;

	public static final int indexv1 = 4;

	public static final int indexv3 = 19;

	public static final int indexv5 = 22;

	public static final int indexv7 = 3;

	public static final int indexv8 = 55;

	public static final int indexw = 1;

	public static final int indexw0 = 20;

	public static final int indexw1 = 5;

	public static final int indexw3 = 20;

	public static final int indexw4 = 0;

	public static final int indexw5 = 23;

	public static final int indexw7 = 4;

	public static final int indexw8 = 56;

	public static final int indexx = 2;

	public static final int indexx1 = 6;

	public static final int indexx4 = 1;

	public static final int indexx5 = 24;

	public static final int indexx7 = 5;

	public static final int indexx8 = 59;

	public static final int indexy2 = 0;

	public static final int indexy3 = 0;

	public static final int indexy4 = 2;

	public static final int indexy5 = 25;

	public static final int indexy7 = 6;

	public static final int indexy8 = 60;

	public static final int indexz0 = 3;

	public static final int indexz1 = 0;

	public static final int indexz2 = 1;

	public static final int indexz3 = 1;

	public static final int indexz5 = 26;

	public static final int indexz7 = 7;

	/**
	 * The digit-8 constants in lower case rise from 34 at indexa8 to 61 here, and the upper-case
	 * ones continue with 62 and above. Values in this range only fit the longer arrays in this
	 * class, not the short groups of two to ten entries.
	 */
	public static final int indexz8 = 61;

	/**
	 * Has 29 entries at positions 0 to 28, and the values rise from first to last. A position is
	 * all that an index constant records. Inserting an entry, even one that keeps the rising
	 * order, moves every later entry up one slot, so any constant paired with this array above the
	 * insertion point would then read the next id.
	 */
	public static final int[] attrGroupA = new int[] { 2130968661,
			2130968668, 2130968669, 2130968876, 2130968877, 2130968878,
			2130968879, 2130968880, 2130968881, 2130968919, 2130968947,
			2130968948, 2130968981, 2130969096, 2130969103, 2130969110,
			2130969111, 2130969115, 2130969135, 2130969158, 2130969286,
			2130969392, 2130969446, 2130969466, 2130969467, 2130969582,
			2130969586, 2130969720, 2130969733 };

	/**
	 * Has a single entry, so position 0 is the only valid position. The same id is also position 0
	 * of attrGroupO2, attrGroupS1 and attrGroupY4. Each field is still its own array object, so
	 * writing into one of these arrays leaves the others unchanged.
	 */
	public static final int[] attrGroupB = new int[] { 16842931 };

	/**
	 * Has one entry, which is also the first entry of attrGroupY0 and appears inside attrGroupN1,
	 * attrGroupO1, attrGroupK8 and attrGroupR7 at other positions. Only index 0 is in range here.
	 */
	public static final int[] attrGroupC = new int[] { 16843071 };

	/**
	 * Has length 0, so no index constant, not even 0, is a valid position in it. As a real
	 * zero-length array rather than null, it lets a caller ask for its length and get 0 without a
	 * NullPointerException.
	 */
	public static final int[] emptyIdList = new int[] { };

	/**
	 * Five of its six ids also appear in attrGroupA; only 2130968813 does not. They sit at
	 * different positions, though: 2130969096 is position 3 here and position 13 in attrGroupA. A
	 * position constant that is correct for one of these arrays therefore reads a different id
	 * from the other.
	 */
	public static final int[] attrGroupE = new int[] { 2130968661,
			2130968668, 2130968813, 2130969096, 2130969586, 2130969733 };

	/**
	 * Has two entries, with 2130969141 at position 1. Adding a new id at the front would move
	 * 2130969141 to position 2 and leave position 1 holding 2130969008, so a constant of 1 paired
	 * with this array would then read the other id.
	 */
	public static final int[] attrGroupF = new int[] { 2130969008,
			2130969141 };

	public static final int[] attrGroupG = new int[] { 16842994,
			2130968722, 2130968723, 2130969274, 2130969275, 2130969388,
			2130969530, 2130969534 };

	/**
	 * Holds the same six values in the same order as attrGroupU6. They are still two separate
	 * array objects, so they are not == to each other, and a write into the elements of one is not
	 * seen through the other.
	 */
	public static final int[] attrGroupH = new int[] { 16843036,
			16843156, 16843157, 16843158, 16843532, 16843533 };

	/**
	 * Its last id, 16843161, is also position 0 of attrGroupJ and the only entry of attrGroupV6.
	 * The same id therefore needs position 1 here but position 0 in those two arrays.
	 */
	public static final int[] attrGroupI = new int[] { 16842960,
			16843161 };

	public static final int[] attrGroupJ = new int[] { 16843161,
			16843849, 16843850, 16843851 };

	public static final int[] attrGroupK = new int[] { 16842964,
			16843919, 16844096, 2130968981, 2130969009, 2130969264,
			2130969265, 2130969572 };

	public static final int[] attrGroupT = new int[] { 2130969566,
			2130969567, 2130969569, 2130969570 };

	public static final int[] attrGroupU = new int[] { 2130969260,
			2130969261, 2130969262 };

	public static final int[] attrGroupY = new int[] { 16843033,
			2130969557, 2130969718, 2130969719 };

	public static final int[] attrGroupZ = new int[] { 16843074,
			2130969714, 2130969715, 2130969716 };

	/**
	 * Its first id, 16842804, is also position 0 of attrGroupAB, attrGroupAA0, attrGroupZ4,
	 * attrGroupF8 and attrGroupK8. A constant of 0 reads that same id from any of them, but this
	 * coincidence stops at position 1.
	 */
	public static final int[] attrGroupAA = new int[] { 16842804,
			16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };

	public static final int[] attrGroupAB = new int[] { 16842804,
			2130968655, 2130968656, 2130968657, 2130968658, 2130968659,
			2130968960, 2130968961, 2130968962, 2130968963, 2130968965,
			2130968966, 2130968967, 2130968968, 2130968985, 2130969040,
			2130969071, 2130969080, 2130969185, 2130969267, 2130969635,
			2130969690 };

	/**
	 * Has 127 entries at positions 0 to 126, which makes it the longest array here. Every index
	 * constant in this class is at most 66, so any of them falls within its bounds, whatever array
	 * the constant was meant for.
	 */
	public static final int[] attrGroupAC = new int[] { 16842839,
			16842926, 2130968590, 2130968591, 2130968592, 2130968593,
			2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
			2130968599, 2130968600, 2130968601, 2130968602, 2130968604,
			2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
			2130968610, 2130968611, 2130968612, 2130968613, 2130968614,
			2130968615, 2130968616, 2130968617, 2130968618, 2130968619,
			2130968620, 2130968621, 2130968622, 2130968627, 2130968630,
			2130968631, 2130968632, 2130968633, 2130968654, 2130968697,
			2130968715, 2130968716, 2130968717, 2130968718, 2130968719,
			2130968725, 2130968726, 2130968760, 2130968770, 2130968826,
			2130968827, 2130968828, 2130968830, 2130968831, 2130968832,
			2130968833, 2130968850, 2130968852, 2130968863, 2130968891,
			2130968937, 2130968942, 2130968943, 2130968950, 2130968955,
			2130968972, 2130968973, 2130968977, 2130968978, 2130968980,
			2130969110, 2130969129, 2130969270, 2130969271, 2130969272,
			2130969273, 2130969276, 2130969277, 2130969278, 2130969279,
			2130969280, 2130969281, 2130969282, 2130969283, 2130969284,
			2130969421, 2130969422, 2130969423, 2130969445, 2130969447,
			2130969474, 2130969476, 2130969477, 2130969478, 2130969501,
			2130969506, 2130969508, 2130969509, 2130969545, 2130969546,
			2130969599, 2130969658, 2130969660, 2130969661, 2130969662,
			2130969664, 2130969665, 2130969666, 2130969667, 2130969678,
			2130969679, 2130969737, 2130969738, 2130969740, 2130969741,
			2130969785, 2130969800, 2130969801, 2130969802, 2130969803,
			2130969804, 2130969805, 2130969806, 2130969807, 2130969808,
			2130969809 };

	public static final int[] attrGroupAD = new int[] { 2130968662,
			2130968672, 2130968673, 2130968675, 2130968676, 2130968677,
			2130969112, 2130969113, 2130969336, 2130969399, 2130969783,
			2130969784 };

	public static final int[] attrGroupQ = new int[] { 16843065,
			2130969101, 2130969136, 2130969349, 2130969522, 2130969524,
			2130969749, 2130969752, 2130969754 };

	/**
	 * Shares 2130968981 with attrGroupA, where that id sits at position 12, while here it sits at
	 * position 1. Its last three ids, 2130969413, 2130969415 and 2130969416, also occur in
	 * attrGroupB0 and attrGroupG2.
	 */
	public static final int[] attrGroupZZ = new int[] { 2130968670,
			2130968981, 2130969026, 2130969027, 2130969028, 2130969029,
			2130969030, 2130969104, 2130969391, 2130969413, 2130969415,
			2130969416 };

	public static final int[] attrGroupA0 = new int[] { 16843072,
			2130969152 };

	/**
	 * Has 22 entries. Positions 13 to 19 hold the seven ids that make up attrGroupG2, in the same
	 * order, and positions 20 and 21 hold the two ids of attrGroupS4.
	 */
	public static final int[] attrGroupB0 = new int[] { 16843039,
			16843040, 16843840, 2130968670, 2130968684, 2130968685,
			2130968686, 2130968687, 2130968688, 2130968690, 2130968691,
			2130968692, 2130969088, 2130969293, 2130969294, 2130969295,
			2130969413, 2130969415, 2130969416, 2130969419, 2130969515,
			2130969518 };

	public static final int[] attrGroupX0 = new int[] { 2130968637 };

	public static final int[] attrGroupY0 = new int[] { 16843071,
			16843072, 2130968736, 2130968737, 2130968738, 2130968740,
			2130968741, 2130968742, 2130968882, 2130968883, 2130968885,
			2130968886, 2130968888 };

	/**
	 * Has 42 entries at positions 0 to 41. Any position constant of 42 or more, such as indexA8 at
	 * 62, lies past its end.
	 */
	public static final int[] attrGroupAA0 = new int[] { 16842804,
			16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
			2130968763, 2130968764, 2130968768, 2130968769, 2130968771,
			2130968772, 2130968773, 2130968775, 2130968776, 2130968777,
			2130968778, 2130968779, 2130968780, 2130968781, 2130968786,
			2130968787, 2130968788, 2130968790, 2130968806, 2130968807,
			2130968808, 2130968809, 2130968810, 2130968811, 2130968812,
			2130968997, 2130969102, 2130969116, 2130969121, 2130969489,
			2130969515, 2130969518, 2130969526, 2130969680, 2130969695 };

	/**
	 * Shares 2130969512 and 2130969537 with attrGroupX3. These ids are at positions 4 and 6 here
	 * but at 1 and 2 in attrGroupX3, because this array places three more ids in front of them.
	 */
	public static final int[] attrGroupQ1 = new int[] { 2130968762,
			2130968782, 2130968783, 2130968784, 2130969512, 2130969535,
			2130969537 };

	public static final int[] attrGroupY1 = new int[] { 2130969137,
			2130969139, 2130969140 };

	public static final int[] attrGroupC1 = new int[] { 2130968802,
			2130968805 };

	/**
	 * Position 1 holds 2130969324, which is the only entry of attrGroupL5. The same id is read
	 * with 1 here and with 0 there.
	 */
	public static final int[] attrGroupF1 = new int[] { 2130968803,
			2130969324, 2130969513 };

	/**
	 * Has 23 entries, so valid positions run from 0 to 22.
	 */
	public static final int[] attrGroupJ1 = new int[] { 2130968817,
			2130968818, 2130968819, 2130968889, 2130969011, 2130969012,
			2130969013, 2130969014, 2130969015, 2130969016, 2130969017,
			2130969018, 2130969025, 2130969082, 2130969339, 2130969496,
			2130969498, 2130969573, 2130969720, 2130969722, 2130969723,
			2130969730, 2130969736 };

	public static final int[] attrGroupK1 = new int[] { 2130969198,
			2130969199 };

	public static final int[] attrGroupL1 = new int[] { 16843173,
			16843551, 16844359, 2130968638, 2130969181 };

	public static final int[] attrGroupM1 = new int[] { 16843015,
			2130968720, 2130968727, 2130968728 };

	/**
	 * Has 124 entries. Its first 13 ids match the first 13 of attrGroupQ1b. After those,
	 * attrGroupQ1b inserts two extra ids, so 16843551 sits at position 13 here and at position 15
	 * there. Constants for the two arrays therefore differ by at least 2 from that point on.
	 */
	public static final int[] attrGroupN1 = new int[] { 16842948,
			16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
			16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
			16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
			16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
			16843770, 16843840, 2130968643, 2130968644, 2130968679,
			2130968680, 2130968681, 2130968755, 2130968871, 2130968872,
			2130968959, 2130969051, 2130969052, 2130969053, 2130969054,
			2130969055, 2130969056, 2130969057, 2130969058, 2130969059,
			2130969060, 2130969061, 2130969062, 2130969063, 2130969065,
			2130969066, 2130969067, 2130969068, 2130969069, 2130969090,
			2130969200, 2130969201, 2130969202, 2130969203, 2130969204,
			2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
			2130969210, 2130969211, 2130969212, 2130969213, 2130969214,
			2130969215, 2130969216, 2130969217, 2130969218, 2130969219,
			2130969220, 2130969221, 2130969222, 2130969223, 2130969224,
			2130969225, 2130969226, 2130969227, 2130969228, 2130969229,
			2130969230, 2130969231, 2130969232, 2130969233, 2130969234,
			2130969235, 2130969236, 2130969237, 2130969238, 2130969239,
			2130969240, 2130969241, 2130969242, 2130969243, 2130969244,
			2130969245, 2130969247, 2130969248, 2130969249, 2130969250,
			2130969251, 2130969252, 2130969253, 2130969254, 2130969255,
			2130969258, 2130969263, 2130969382, 2130969383, 2130969429,
			2130969437, 2130969443, 2130969468, 2130969469, 2130969470,
			2130969757, 2130969759, 2130969761, 2130969790 };

	/**
	 * Has 115 entries. It shares many ids with attrGroupN1 and attrGroupQ1b but in a different
	 * mix, for example 16842965 to 16842969 at positions 1 to 5. Positions are therefore not
	 * interchangeable among the three arrays.
	 */
	public static final int[] attrGroupO1 = new int[] { 16842948,
			16842965, 16842966, 16842967, 16842968, 16842969, 16842972,
			16842996, 16842997, 16842998, 16842999, 16843000, 16843001,
			16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
			16843700, 16843701, 16843702, 16843840, 16844091, 16844092,
			2130968679, 2130968680, 2130968681, 2130968755, 2130968794,
			2130968795, 2130968796, 2130968797, 2130968798, 2130968868,
			2130968871, 2130968872, 2130969051, 2130969052, 2130969053,
			2130969054, 2130969055, 2130969056, 2130969057, 2130969058,
			2130969059, 2130969060, 2130969061, 2130969062, 2130969063,
			2130969065, 2130969066, 2130969067, 2130969068, 2130969069,
			2130969090, 2130969192, 2130969200, 2130969201, 2130969202,
			2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
			2130969208, 2130969209, 2130969210, 2130969211, 2130969212,
			2130969213, 2130969214, 2130969215, 2130969216, 2130969217,
			2130969218, 2130969219, 2130969220, 2130969221, 2130969222,
			2130969223, 2130969224, 2130969225, 2130969226, 2130969227,
			2130969228, 2130969229, 2130969230, 2130969231, 2130969232,
			2130969233, 2130969234, 2130969235, 2130969236, 2130969237,
			2130969238, 2130969239, 2130969240, 2130969241, 2130969242,
			2130969243, 2130969244, 2130969245, 2130969247, 2130969248,
			2130969249, 2130969250, 2130969251, 2130969252, 2130969253,
			2130969254, 2130969255, 2130969258, 2130969259, 2130969263 };

	public static final int[] attrGroupP1 = new int[] { 2130968874,
			2130969442 };

	/**
	 * Has 122 entries at positions 0 to 121.
	 */
	public static final int[] attrGroupQ1b = new int[] { 16842948,
			16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
			16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
			16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
			16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
			16843701, 16843702, 16843770, 16843840, 2130968643, 2130968644,
			2130968679, 2130968680, 2130968681, 2130968755, 2130968867,
			2130968871, 2130968872, 2130968936, 2130968959, 2130969051,
			2130969052, 2130969053, 2130969054, 2130969055, 2130969056,
			2130969057, 2130969058, 2130969059, 2130969060, 2130969061,
			2130969062, 2130969063, 2130969065, 2130969066, 2130969067,
			2130969068, 2130969069, 2130969090, 2130969200, 2130969201,
			2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
			2130969207, 2130969208, 2130969209, 2130969210, 2130969211,
			2130969212, 2130969213, 2130969214, 2130969215, 2130969216,
			2130969217, 2130969219, 2130969220, 2130969221, 2130969222,
			2130969223, 2130969224, 2130969225, 2130969226, 2130969227,
			2130969228, 2130969229, 2130969230, 2130969231, 2130969232,
			2130969233, 2130969234, 2130969235, 2130969236, 2130969237,
			2130969238, 2130969239, 2130969240, 2130969242, 2130969243,
			2130969244, 2130969245, 2130969247, 2130969248, 2130969249,
			2130969250, 2130969251, 2130969252, 2130969253, 2130969254,
			2130969255, 2130969258, 2130969263, 2130969382, 2130969383,
			2130969429, 2130969437, 2130969443, 2130969470, 2130969759,
			2130969761 };

	public static final int[] attrGroupR1 = new int[] { 2130969180,
			2130969571 };

	public static final int[] attrGroupS1 = new int[] { 16842931,
			2130969195, 2130969196, 2130969197, 2130969246, 2130969256,
			2130969257 };

	public static final int[] attrGroupT1 = new int[] { 2130968652,
			2130968913, 2130968914, 2130968915, 2130968916, 2130968917,
			2130968918, 2130968920, 2130968921, 2130968922, 2130969346 };

	public static final int[] attrGroupU1 = new int[] { 2130968650,
			2130968651, 2130968678, 2130968825, 2130968964, 2130969087,
			2130969544, 2130969702 };

	/**
	 * Has one entry, 2130968981. That id also appears inside attrGroupA, attrGroupK, attrGroupZZ,
	 * attrGroupW1, attrGroupA2, attrGroupD3, attrGroupW4, attrGroupY4 and attrGroupJ6 at various
	 * positions, but here only position 0 reaches it.
	 */
	public static final int[] attrGroupV1 = new int[] { 2130968981 };

	public static final int[] attrGroupW1 = new int[] { 2130968816,
			2130968981, 2130969019, 2130969102, 2130969526, 2130969531 };

	public static final int[] attrGroupX1 = new int[] { 2130968682,
			2130968683 };

	public static final int[] attrGroupA2 = new int[] { 16842766,
			2130968670, 2130968671, 2130968696, 2130968981, 2130968997,
			2130969031, 2130969032, 2130969102, 2130969114, 2130969338,
			2130969463, 2130969489, 2130969515, 2130969518, 2130969526,
			2130969778 };

	/**
	 * Has one entry, which equals position 0 of attrGroupX1. A read at position 0 gives the same
	 * id from either array.
	 */
	public static final int[] attrGroupQ2 = new int[] { 2130968682 };

	public static final int[] attrGroupS2 = new int[] { 2130969169,
			2130969268 };

	/**
	 * Holds consecutive integers, so position k holds 2130969072 + k. For example, position 6, the
	 * last, holds 2130969078.
	 */
	public static final int[] attrGroupV2 = new int[] { 2130969072,
			2130969073, 2130969074, 2130969075, 2130969076, 2130969077,
			2130969078 };

	public static final int[] attrGroupW2 = new int[] { 16844082,
			16844083, 16844095, 16844143, 16844144, 2130969070, 2130969079,
			2130969080, 2130969081, 2130969766 };

	public static final int[] attrGroupX2 = new int[] { 16843017,
			16843264, 2130969083 };

	/**
	 * Has three entries. attrGroupC2 is this array without its middle id, so 16842961 is position
	 * 2 here and position 1 there.
	 */
	public static final int[] attrGroupB2 = new int[] { 16842755,
			16842960, 16842961 };

	public static final int[] attrGroupC2 = new int[] { 16842755,
			16842961 };

	public static final int[] attrGroupD2 = new int[] { 16843165,
			16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
			16843275, 16844048, 16844049, 16844050, 16844051 };

	public static final int[] attrGroupE2 = new int[] { 16843173,
			16844052 };

	public static final int[] attrGroupF2 = new int[] { 2130968640,
			2130968693, 2130968714, 2130968890, 2130968910, 2130969130,
			2130969131, 2130969132, 2130969133, 2130969411, 2130969491,
			2130969492, 2130969493, 2130969792 };

	/**
	 * All seven ids also appear in attrGroupB0, in the same order, starting at its position 13. A
	 * constant for position k here matches the same id in attrGroupB0 only at k + 13; for example,
	 * position 6 (2130969419) here is position 19 there.
	 */
	public static final int[] attrGroupG2 = new int[] { 2130969293,
			2130969294, 2130969295, 2130969413, 2130969415, 2130969416,
			2130969419 };

	public static final int[] attrGroupH2 = new int[] { 16843551,
			16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
			16843558, 16843559, 16843560, 16843770, 16843840, 2130968912,
			2130969086, 2130969382, 2130969384, 2130969757, 2130969759,
			2130969761 };

	/**
	 * The first 16 entries match attrGroupK2 position for position. From position 16 they diverge:
	 * here position 16 holds 2130969794, while in attrGroupK2 that id is at 17 and position 16
	 * holds 2130969793.
	 */
	public static final int[] attrGroupI2 = new int[] { 16843551,
			16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
			16843560, 16843770, 16843840, 2130968912, 2130969086,
			2130969382, 2130969384, 2130969759, 2130969761, 2130969794,
			2130969795, 2130969796, 2130969797, 2130969798 };

	public static final int[] attrGroupJ2 = new int[] { 2130968912,
			2130968959, 2130969086, 2130969178, 2130969384, 2130969429,
			2130969431, 2130969432, 2130969433, 2130969434, 2130969538,
			2130969759 };

	public static final int[] attrGroupK2 = new int[] { 16843551,
			16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
			16843560, 16843770, 16843840, 2130968912, 2130969086,
			2130969382, 2130969384, 2130969759, 2130969761, 2130969793,
			2130969794, 2130969795, 2130969796, 2130969797 };

	public static final int[] attrGroupL2 = new int[] { 2130969086,
			2130969384, 2130969385, 2130969386, 2130969401, 2130969403,
			2130969404, 2130969763, 2130969764, 2130969765, 2130969787,
			2130969788, 2130969789 };

	/**
	 * Has 76 entries at positions 0 to 75, which is long enough for every index constant in this
	 * class.
	 */
	public static final int[] attrGroupM2 = new int[] { 16842948,
			16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
			16843701, 16843702, 2130968679, 2130968680, 2130968681,
			2130968755, 2130968871, 2130968872, 2130969090, 2130969200,
			2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
			2130969206, 2130969207, 2130969208, 2130969209, 2130969210,
			2130969211, 2130969212, 2130969213, 2130969214, 2130969215,
			2130969216, 2130969217, 2130969218, 2130969219, 2130969220,
			2130969221, 2130969222, 2130969223, 2130969224, 2130969225,
			2130969226, 2130969227, 2130969228, 2130969229, 2130969230,
			2130969231, 2130969232, 2130969233, 2130969235, 2130969236,
			2130969237, 2130969238, 2130969239, 2130969240, 2130969241,
			2130969242, 2130969243, 2130969244, 2130969245, 2130969247,
			2130969248, 2130969249, 2130969250, 2130969251, 2130969252,
			2130969253, 2130969254, 2130969255, 2130969258, 2130969263,
			2130969337, 2130969341, 2130969348, 2130969352 };

	public static final int[] attrGroupN2 = new int[] { 16842927,
			16842948, 16843046, 16843047, 16843048, 2130968948, 2130968953,
			2130969343, 2130969525 };

	public static final int[] attrGroupO2 = new int[] { 16842931,
			16842996, 16842997, 16843137 };

	public static final int[] attrGroupP2 = new int[] { 2130969134,
			2130969138 };

	public static final int[] attrGroupS2b = new int[] { 16843436,
			16843437 };

	/**
	 * Holds four consecutive integers, so position k holds 2130968663 + k, up to 2130968666 at
	 * position 3.
	 */
	public static final int[] attrGroupT2 = new int[] { 2130968663,
			2130968664, 2130968665, 2130968666 };

	public static final int[] attrGroupY2 = new int[] { 2130969296,
			2130969297, 2130969298, 2130969299, 2130969300, 2130969301 };

	public static final int[] attrGroupZ2 = new int[] { 16843296,
			2130969532, 2130969533 };

	public static final int[] attrGroupD3 = new int[] { 16842964,
			16843191, 16843192, 16843193, 16843194, 16843237, 2130968670,
			2130968671, 2130968898, 2130968981, 2130969115, 2130969117,
			2130969118, 2130969119, 2130969122, 2130969123, 2130969489,
			2130969515, 2130969518, 2130969574, 2130969575 };

	public static final int[] attrGroupX3 = new int[] { 2130968761,
			2130969512, 2130969537 };

	/**
	 * Its last value, 2130969812, is still 16,513,835 below Integer.MAX_VALUE (2147483647). An id
	 * literal above that limit would not compile as an int.
	 */
	public static final int[] attrGroupB3 = new int[] { 16843277,
			2130968924, 2130968925, 2130968926, 2130968927, 2130969398,
			2130969475, 2130969810, 2130969811, 2130969812 };

	public static final int[] attrGroupK3 = new int[] { 16843191,
			16843192, 16843193, 16843194, 2130969150, 2130969162,
			2130969163, 2130969170, 2130969171, 2130969175 };

	public static final int[] attrGroupV3 = new int[] { 16843237,
			2130968739, 2130968763, 2130968765, 2130968766, 2130968767,
			2130968768, 2130969489, 2130969515, 2130969518, 2130969568,
			2130969574, 2130969575 };

	public static final int[] attrGroupG4 = new int[] { 2130968727,
			2130968754, 2130969779 };

	public static final int[] attrGroupK4 = new int[] { 2130968949,
			2130968951, 2130968952, 2130968954, 2130969186 };

	/**
	 * Equals attrGroupG4 without its middle id. So 2130969779 is position 1 here and position 2 in
	 * attrGroupG4, and it is the only entry of attrGroupY6.
	 */
	public static final int[] attrGroupP4 = new int[] { 2130968727,
			2130969779 };

	/**
	 * These two ids appear next to each other inside several other arrays as well, for example at
	 * positions 20 and 21 of attrGroupB0. The offset of the pair is different in each of them.
	 */
	public static final int[] attrGroupS4 = new int[] { 2130969515,
			2130969518 };

	public static final int[] attrGroupV4 = new int[] { 16843958,
			16844159, 2130969267 };

	/**
	 * Differs from attrGroupV4 only at position 0. Positions 1 and 2 hold the same ids in both
	 * arrays, so constants 1 and 2 read the same values from either.
	 */
	public static final int[] attrGroupZ4 = new int[] { 16842804,
			16844159, 2130969267 };

	public static final int[] attrGroupD4 = new int[] { 2130968804,
			2130969179 };

	public static final int[] attrGroupG4b = new int[] { 2130969287,
			2130969289, 2130969391, 2130969583, 2130969721 };

	public static final int[] attrGroupM4 = new int[] { 16842766,
			16842960, 16843156, 16843230, 16843231, 16843232 };

	public static final int[] attrGroupN4 = new int[] { 16842754,
			16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
			16843233, 16843234, 16843235, 16843236, 16843237, 16843375,
			2130968603, 2130968623, 2130968625, 2130968639, 2130968875,
			2130969122, 2130969123, 2130969400, 2130969523, 2130969743 };

	public static final int[] attrGroupO4 = new int[] { 16842926,
			16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
			2130969462, 2130969576 };

	/**
	 * Holds six consecutive integers, so position k holds 2130969353 + k.
	 */
	public static final int[] attrGroupP4b = new int[] { 2130969353,
			2130969354, 2130969355, 2130969356, 2130969357, 2130969358 };

	public static final int[] attrGroupQ4 = new int[] { 2130968643,
			2130968644, 2130968959, 2130969381, 2130969383, 2130969429,
			2130969468, 2130969469, 2130969470, 2130969759 };

	public static final int[] attrGroupR4 = new int[] { 2130969402,
			2130969405 };

	public static final int[] attrGroupS4b = new int[] { 2130968648,
			2130968911, 2130969192, 2130969359, 2130969382, 2130969527 };

	public static final int[] attrGroupT4 = new int[] { 2130968929,
			2130969193 };

	/**
	 * Holds three consecutive integers, 2130969632 to 2130969634, at positions 0 to 2.
	 */
	public static final int[] attrGroupU4 = new int[] { 2130969632,
			2130969633, 2130969634 };

	public static final int[] attrGroupV4b = new int[] { 16843093,
			16843097, 16843173, 2130969292, 2130969515 };

	public static final int[] attrGroupW4 = new int[] { 2130968670,
			2130968981, 2130969148, 2130969149, 2130969154, 2130969155,
			2130969159, 2130969160, 2130969161, 2130969173, 2130969174,
			2130969175, 2130969184, 2130969344 };

	public static final int[] attrGroupX4 = new int[] { 2130969095,
			2130969157, 2130969345, 2130969413, 2130969419 };

	/**
	 * Has 35 entries, so valid positions run from 0 to 34.
	 */
	public static final int[] attrGroupY4 = new int[] { 16842931,
			16842964, 16842973, 16843039, 2130968699, 2130968951,
			2130968952, 2130968970, 2130968981, 2130969095, 2130969149,
			2130969151, 2130969153, 2130969154, 2130969155, 2130969156,
			2130969161, 2130969162, 2130969163, 2130969164, 2130969165,
			2130969166, 2130969167, 2130969168, 2130969172, 2130969175,
			2130969176, 2130969344, 2130969515, 2130969518, 2130969577,
			2130969578, 2130969579, 2130969580, 2130969744 };

	public static final int[] attrGroupG5 = new int[] { 2130968801,
			2130969631 };

	public static final int[] attrGroupH5 = new int[] { 2130968653,
			2130968956, 2130968957, 2130968958, 2130969266, 2130969333,
			2130969340, 2130969387, 2130969396, 2130969407, 2130969490,
			2130969552, 2130969553, 2130969554, 2130969555, 2130969556,
			2130969745, 2130969746, 2130969747 };

	public static final int[] attrGroupI5 = new int[] { 16843126,
			16843465, 2130969410 };

	public static final int[] attrGroupJ5 = new int[] { 2130969565 };

	public static final int[] attrGroupK5 = new int[] { 16842972,
			16843551, 2130969234, 2130969382, 2130969790 };

	public static final int[] attrGroupL5 = new int[] { 2130969324 };

	public static final int[] attrGroupN5 = new int[] { 2130969350,
			2130969782 };

	public static final int[] attrGroupO5 = new int[] { 2130969412,
			2130969418 };

	public static final int[] attrGroupP5 = new int[] { 16842948,
			16842987, 16842993, 2130969033, 2130969034, 2130969035,
			2130969036, 2130969037, 2130969194, 2130969488, 2130969543,
			2130969558 };

	public static final int[] attrGroupQ5 = new int[] { 2130969143 };

	public static final int[] attrGroupS5 = new int[] { 2130968689 };

	public static final int[] attrGroupU5 = new int[] { 16842970,
			16843039, 16843296, 16843364, 2130968806, 2130968866,
			2130968930, 2130969089, 2130969124, 2130969191, 2130969471,
			2130969472, 2130969499, 2130969500, 2130969581, 2130969590,
			2130969791 };

	/**
	 * Has 10 entries. Positions 0 to 4 hold 2130968893 + k, but 2130968898 is absent, so from
	 * position 5 onward each entry is 2130968893 + k + 1. For example, position 5 holds
	 * 2130968899.
	 */
	public static final int[] attrGroupV5 = new int[] { 2130968893,
			2130968894, 2130968895, 2130968896, 2130968897, 2130968899,
			2130968900, 2130968901, 2130968902, 2130968903 };

	public static final int[] attrGroupG6 = new int[] { 2130968882,
			2130968883, 2130968884, 2130968885, 2130968886, 2130968887,
			2130968888, 2130969515, 2130969518, 2130969574, 2130969575 };

	public static final int[] attrGroupH6 = new int[] { 16842766,
			16842788, 16843078, 16843486, 16843487, 2130969091, 2130969092,
			2130969182, 2130969183, 2130969703, 2130969704, 2130969705,
			2130969706, 2130969707, 2130969711, 2130969712, 2130969713,
			2130969717, 2130969749, 2130969750, 2130969751, 2130969753 };

	public static final int[] attrGroupI6 = new int[] { 2130969540,
			2130969541, 2130969542 };

	public static final int[] attrGroupJ6 = new int[] { 16843039,
			2130968624, 2130968645, 2130968667, 2130968670, 2130968671,
			2130968981, 2130969334 };

	public static final int[] attrGroupS6 = new int[] { 16842930,
			16843126, 16843131, 16843362, 2130969446 };

	public static final int[] attrGroupT6 = new int[] { 16842960,
			2130968873 };

	/**
	 * Holds the same six values in the same order as attrGroupH, yet it is a distinct array object
	 * with its own elements.
	 */
	public static final int[] attrGroupU6 = new int[] { 16843036,
			16843156, 16843157, 16843158, 16843532, 16843533 };

	public static final int[] attrGroupV6 = new int[] { 16843161 };

	public static final int[] attrGroupW6 = new int[] { 2130968931 };

	public static final int[] attrGroupX6 = new int[] { 16843044,
			16843045, 16843074, 2130969529, 2130969551, 2130969595,
			2130969596, 2130969600, 2130969708, 2130969709, 2130969710,
			2130969748, 2130969755, 2130969756 };

	public static final int[] attrGroupY6 = new int[] { 2130969779 };

	public static final int[] attrGroupZ6 = new int[] { 16842754,
			16842994, 16843087 };

	/**
	 * Has 26 entries. Positions 0 to 21 hold the consecutive values 2130969603 to 2130969624. The
	 * values then skip, so positions 22 to 25 hold 2130969626, 2130969628, 2130969629 and
	 * 2130969630, and the formula start + k only holds up to position 21.
	 */
	public static final int[] attrGroupA6 = new int[] { 2130969603,
			2130969604, 2130969605, 2130969606, 2130969607, 2130969608,
			2130969609, 2130969610, 2130969611, 2130969612, 2130969613,
			2130969614, 2130969615, 2130969616, 2130969617, 2130969618,
			2130969619, 2130969620, 2130969621, 2130969622, 2130969623,
			2130969624, 2130969626, 2130969628, 2130969629, 2130969630 };

	public static final int[] attrGroupB7 = new int[] { 16842901,
			16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
			16843106, 16843107, 16843108, 16843692, 16844165, 2130969071,
			2130969080, 2130969635, 2130969690 };

	public static final int[] attrGroupP7 = new int[] { 2130969685 };

	/**
	 * Has 67 entries at positions 0 to 66. The largest index constant in this class, 66, lands
	 * exactly on its last slot, and any position of 67 or more would be out of range.
	 */
	public static final int[] attrGroupR7 = new int[] { 16842766,
			16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
			2130968703, 2130968704, 2130968705, 2130968706, 2130968707,
			2130968708, 2130968709, 2130968710, 2130968711, 2130968712,
			2130968713, 2130968904, 2130968905, 2130968906, 2130968907,
			2130968908, 2130968909, 2130968989, 2130968990, 2130968991,
			2130968992, 2130968993, 2130968994, 2130969000, 2130969001,
			2130969002, 2130969003, 2130969004, 2130969005, 2130969006,
			2130969010, 2130969097, 2130969098, 2130969099, 2130969100,
			2130969106, 2130969107, 2130969108, 2130969109, 2130969424,
			2130969425, 2130969426, 2130969427, 2130969428, 2130969439,
			2130969440, 2130969441, 2130969459, 2130969460, 2130969461,
			2130969515, 2130969518, 2130969560, 2130969561, 2130969562,
			2130969563, 2130969564, 2130969587, 2130969588, 2130969589 };

	public static final int[] attrGroupF8 = new int[] { 16842804,
			2130968995, 2130968996 };

	public static final int[] attrGroupJ8 = new int[] { 16842927,
			16843072, 2130968721, 2130968814, 2130968815, 2130968876,
			2130968877, 2130968878, 2130968879, 2130968880, 2130968881,
			2130969286, 2130969288, 2130969335, 2130969344, 2130969389,
			2130969390, 2130969446, 2130969582, 2130969584, 2130969585,
			2130969720, 2130969724, 2130969725, 2130969726, 2130969727,
			2130969728, 2130969729, 2130969731, 2130969732 };

	public static final int[] attrGroupK8 = new int[] { 16842804,
			16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
			2130968670 };

	/**
	 * Holds 16843552 to 16843560, then 16843770, 16843840 and 2130969757. All of these also occur
	 * in attrGroupH2, where each of the first nine sits one position later because attrGroupH2
	 * begins with 16843551.
	 */
	public static final int[] attrGroupL8 = new int[] { 16843552,
			16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
			16843559, 16843560, 16843770, 16843840, 2130969757 };

	public static final int[] attrGroupM8 = new int[] { 16842960,
			2130968660, 2130968869, 2130968870, 2130968975, 2130969193,
			2130969379, 2130969429, 2130969559, 2130969758, 2130969760 };

	public static final int[] attrGroupN8 = new int[] { 2130968873,
			2130969484, 2130969485, 2130969486, 2130969487 };

	public static final int[] attrGroupO8 = new int[] { 16842752,
			16842970, 2130969414, 2130969417, 2130969700 };

	/**
	 * All three ids also appear in attrGroupD3, at positions 0, 6 and 7 there. A position constant
	 * for this array does not carry over to attrGroupD3.
	 */
	public static final int[] attrGroupP8 = new int[] { 16842964,
			2130968670, 2130968671 };

	/**
	 * Its single id is also position 0 of attrGroupN1, attrGroupO1, attrGroupQ1b, attrGroupM2 and
	 * attrGroupP5, and position 1 of attrGroupN2.
	 */
	public static final int[] attrGroupQ8 = new int[] { 16842948 };

	/**
	 * Has three entries, so positions 0 to 2 are the only valid ones. Its first id also appears in
	 * attrGroupI, attrGroupB2, attrGroupT6 and attrGroupM8 at other positions.
	 */
	public static final int[] attrGroupR8 = new int[] { 16842960,
			16842994, 16842995 };

}
