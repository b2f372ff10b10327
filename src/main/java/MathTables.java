/**
 * Provides integer sine and square root without floating point. sin folds any angle into the first
 * quarter turn and reads a 16-bit value from a packed lookup table, negating it in the second half
 * turn. sqrt builds its result one bit at a time and returns roughly 128 times the square root.
 */
class MathTables
{
    // Quarter-wave sine values, four 16-bit entries packed per long
    private static long[] sineTable = new long[] {
        863314772571L, 226310197796472190L, 452056569439717533L, 676677023995857847L, 899608598626569930L,
        1120569818354946515L, 1338716241070855378L, 1553766387502618564L, 1764875828424809127L,
        1971763075975880057L, 2173865175907311674L, 2370900644652196583L, 2562025048690533758L,
        2747238383727159294L, 2925696216241941093L, 3097117062668037298L, 3260937973052092132L,
        3417158934509007097L, 3564935522108584687L, 3704267727260824774L, 3834592591422305917L,
        3955628643911219218L, 4067094401160788356L, 4168989858875980499L, 4260752062808472573L,
        4342099533686455555L, 4413313746486640099L, 4473550271983795869L, 4523090580859731760L,
        4561934677409349532L, 4589519607384260577L, 4606126841466142719L, 4611911198408756428L
    };

    // Fixed-point sine; a full turn is 16384 steps
    public static int sin (int angle) {
    	int quarter = angle & 0x3FFF;
		int negative = 0;
		// The second half turn is mirrored back into 0..4096 and negated, and the second quarter
		// is mirrored about 4096, so quarter ends in 0..4096.
		if (quarter >= 8192)
		{
			negative = 1;
			if (quarter >= 12288) {
				quarter = 16384 - quarter;
			} else
			quarter -= 8192;
		} else if (quarter >= 4096) {
			quarter = 8192 - quarter;
		}
		// Dropping 5 bits gives 0..128, which is 129 entries packed four to a long across 33
		// longs; quarter 3616 gives entry 113, which is long 28, lane 1.
		int value = quarter >> 5;
		// Lane 0 is the top 16 bits, because the subtraction binds before the shift, giving (3 -
		// lane) * 16.
		value = (int)((sineTable[(value >> 2)] >> (3 - (value & 0x3) << 4) & 0xFFFF));
		if (negative != 0) {
			return -value;
		}
		return value;
	}
    
    // Fixed-point square root computed bit by bit
    public static int sqrt (int value) {
    	int remainder = value;
		int root = 0;
		// The 16 steps try result bits from 2^22 down to 2^7. For value 2^30 the first trial fits
		// and leaves remainder 0, so the method returns 4194304 + 64.
		int bit = 4194304;
		int square = 1073741824;
		int steps = 9;
		do {
			int trial = (root << steps) + square;
			if (trial <= remainder)
			{
				remainder -= trial;
				root += bit;
			}
			bit >>= 1;
			square >>= 2;
		} while (--steps != 0);
		steps = 7;
		do {
			// The shift count keeps falling by one per step, from left shifts in the first loop to
			// right shifts here, so it never goes negative.
			int trial = (root >> 7 - steps) + square;
			if (trial <= remainder)
			{
				remainder -= trial;
				root += bit;
			}
			bit >>= 1;
			square >>= 2;
		} while (--steps != 0);
		return root + 64;
	}
}
