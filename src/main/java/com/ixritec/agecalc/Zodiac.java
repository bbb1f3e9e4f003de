/*
 * Maps a birth day and month to a zodiac sign number, 1 for Capricorn through 12 for Sagittarius,
 * following the order of the ranges below.
 */
package com.ixritec.agecalc;

public class Zodiac {
	/**
	 * Takes the day first, then the month. For example day 20, month 1 gives 2. Feb 29 counts as
	 * Pisces. Any pair outside every range, such as month 13, day 0 or February 30, reaches the
	 * final else and returns 1.
	 */
	public static int main(int daypassed, int monthpassed) {
		int M = monthpassed;
		int D = daypassed;
		int ret;

		// Capricorn (12/22 to 1/19)
		if ((M==12 && (D>=22 && D<=31)) || (M==1 && (D>=1 && D<=19))) {
			ret = 1;
		}
		// Aquarius (1/20 to 2/17)
		else if ((M==1 && (D>=20 && D<=31)) || (M==2 && (D>=1 && D<=17))) {
			ret = 2;
		}
		// Pisces (2/18 to 3/19)
		else if ((M==2 && (D>=18 && D<=29)) || (M==3 && (D>=1 && D<=19))) {
			ret = 3;
		}
		// Aries (3/20 to 4/19)
		else if ((M==3 && (D>=20 && D<=31)) || (M==4 && (D>=1 && D<=19))) {
			ret = 4;
		}
		// Taurus (4/20 to 5/20)
		else if ((M==4 && (D>=20 && D<=30)) || (M==5 && (D>=1 && D<=20))) {
			ret = 5;
		}
		// Gemini (5/21 to 6/20)
		else if ((M==5 && (D>=21 && D<=31)) || (M==6 && (D>=1 && D<=20))) {
			ret = 6;
		}
		// Cancer (6/21 to 7/22)
		else if ((M==6 && (D>=21 && D<=30)) || (M==7 && (D>=1 && D<=22))) {
			ret = 7;
		}
		// Leo (7/23 to 8/22)
		else if ((M==7 && (D>=23 && D<=31)) || (M==8 && (D>=1 && D<=22))) {
			ret = 8;
		}
		// Virgo (8/23 to 9/22)
		else if ((M==8 && (D>=23 && D<=31)) || (M==9 && (D>=1 && D<=22))) {
			ret = 9;
		}
		// Libra (9/23 to 10/22)
		else if ((M==9 && (D>=23 && D<=30)) || (M==10 && (D>=1 && D<=22))) {
			ret = 10;
		}
		// Scorpio (10/23 to 11/21)
		else if ((M==10 && (D>=23 && D<=31)) || (M==11 && (D>=1 && D<=21))) {
			ret = 11;
		}
		// Sagittarius (11/22 to 12/21)
		else if ((M==11 && (D>=22 && D<=30)) || (M==12 && (D>=1 && D<=21))) {
			ret = 12;
		} else {
			ret = 1;
		}

		return ret;
	}

}
