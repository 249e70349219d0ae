/*
 * Maps a point total to a level from 0 to 100 through a table of minimum points per level, and
 * from that table derives the next level's threshold and a progress percentage. Every call
 * rebuilds the table as a new HashMap. getLevel walks it upward and stops at the first threshold
 * the points do not reach. getPontosToNextLevel builds on getLevel, while getLevelPercentage reads
 * the level already stored in the user model.
 */
package br.com.cyroto.quizapp.business;

import br.com.cyroto.quizapp.models.UsuariosModel;

import java.util.HashMap;

public class LevelPoints {
	// Pontos mínimos de cada level
	public static HashMap<Integer, Integer> getLevelPontos() {
		// Keys run from 0 to 100 with strictly increasing values, which the upward scan in
		// getLevel relies on.
		HashMap<Integer, Integer> levelPontos = new HashMap<Integer, Integer>();
		levelPontos.put(0, 0);
		levelPontos.put(1, 1250);
		levelPontos.put(2, 6250);
		levelPontos.put(3, 12500);
		levelPontos.put(4, 21250);
		levelPontos.put(5, 37500);
		levelPontos.put(6, 62500);
		levelPontos.put(7, 71250);
		levelPontos.put(8, 81250);
		levelPontos.put(9, 92500);
		levelPontos.put(10, 105000);
		levelPontos.put(11, 118750);
		levelPontos.put(12, 133750);
		levelPontos.put(13, 150000);
		levelPontos.put(14, 167500);
		levelPontos.put(15, 186250);
		levelPontos.put(16, 206250);
		levelPontos.put(17, 227500);
		levelPontos.put(18, 250000);
		levelPontos.put(19, 273750);
		levelPontos.put(20, 298750);
		levelPontos.put(21, 325000);
		levelPontos.put(22, 352500);
		levelPontos.put(23, 381250);
		levelPontos.put(24, 411250);
		levelPontos.put(25, 442500);
		levelPontos.put(26, 475000);
		levelPontos.put(27, 508750);
		levelPontos.put(28, 543750);
		levelPontos.put(29, 580000);
		levelPontos.put(30, 617500);
		levelPontos.put(31, 656250);
		levelPontos.put(32, 696250);
		levelPontos.put(33, 737500);
		levelPontos.put(34, 780000);
		levelPontos.put(35, 823750);
		levelPontos.put(36, 868750);
		levelPontos.put(37, 915000);
		levelPontos.put(38, 962500);
		levelPontos.put(39, 1011250);
		levelPontos.put(40, 1061250);
		levelPontos.put(41, 1117500);
		levelPontos.put(42, 1180000);
		levelPontos.put(43, 1248750);
		levelPontos.put(44, 1323750);
		levelPontos.put(45, 1405000);
		levelPontos.put(46, 1492500);
		levelPontos.put(47, 1586250);
		levelPontos.put(48, 1686250);
		levelPontos.put(49, 1792500);
		levelPontos.put(50, 1905000);
		levelPontos.put(51, 2023750);
		levelPontos.put(52, 2148750);
		levelPontos.put(53, 2280000);
		levelPontos.put(54, 2417500);
		levelPontos.put(55, 2561250);
		levelPontos.put(56, 2711250);
		levelPontos.put(57, 2867500);
		levelPontos.put(58, 3030000);
		levelPontos.put(59, 3198750);
		levelPontos.put(60, 3373750);
		levelPontos.put(61, 3555000);
		levelPontos.put(62, 3742500);
		levelPontos.put(63, 3936250);
		levelPontos.put(64, 4136250);
		levelPontos.put(65, 4342500);
		levelPontos.put(66, 4555000);
		levelPontos.put(67, 4773750);
		levelPontos.put(68, 4998750);
		levelPontos.put(69, 5230000);
		levelPontos.put(70, 5467500);
		levelPontos.put(71, 5711250);
		levelPontos.put(72, 5961250);
		levelPontos.put(73, 6217500);
		levelPontos.put(74, 6480000);
		levelPontos.put(75, 6748750);
		levelPontos.put(76, 7023750);
		levelPontos.put(77, 7305000);
		levelPontos.put(78, 7592500);
		levelPontos.put(79, 7886250);
		levelPontos.put(80, 8186250);
		levelPontos.put(81, 8492500);
		levelPontos.put(82, 8805000);
		levelPontos.put(83, 9123750);
		levelPontos.put(84, 9448750);
		levelPontos.put(85, 9780000);
		levelPontos.put(86, 10117500);
		levelPontos.put(87, 10461250);
		levelPontos.put(88, 10811250);
		levelPontos.put(89, 11167500);
		levelPontos.put(90, 11530000);
		levelPontos.put(91, 11898750);
		levelPontos.put(92, 12273750);
		levelPontos.put(93, 12655000);
		levelPontos.put(94, 13042500);
		levelPontos.put(95, 13436250);
		levelPontos.put(96, 13836250);
		levelPontos.put(97, 14242500);
		levelPontos.put(98, 14655000);
		levelPontos.put(99, 15280000);
		levelPontos.put(100, 27780000);
		
		return levelPontos;
	}

	public static int getLevel(UsuariosModel user){
		int pontos = Integer.parseInt(user.getPontos());
		// Acima do último limite da tabela o usuário está no level máximo
		int resultado = 100;
		HashMap<Integer, Integer> levelList = LevelPoints.getLevelPontos();
		// The level is one below the first threshold not reached: 7000 points pass 0, 1250 and
		// 6250 but not 12500 at key 3, giving level 2.
		for(int x = 0; x <= 100; x++){
			Integer level = x;
			Integer pontosLevel = levelList.get(x);
			
			if(pontos < pontosLevel){
				// Only a negative total stops at key 0, and this keeps the result at 0 instead of
				// -1.
				resultado = level > 0 ? level - 1 : level;
				break;
			}
		}
		
		
		return resultado;
	}
	
	public static int getPontosToNextLevel(UsuariosModel user){
		int level = LevelPoints.getLevel(user);
		HashMap<Integer, Integer> levelList = LevelPoints.getLevelPontos();
		// Levels up to 98 get the next level's minimum (level 2 gives 12500); levels 99 and 100
		// both get level 99's minimum, 15280000. The result is a point threshold, not the points
		// still missing.
		level = level <= 98 ? level + 1 : 99;
		int pontosLevel = levelList.get(level);
		return pontosLevel;
	}
	
	public static int getLevelPercentage(UsuariosModel user){
		int pontos = Integer.parseInt(user.getPontos());
		HashMap<Integer, Integer> levelList = LevelPoints.getLevelPontos();
		// Uses the level string stored on the user rather than recomputing it from points, so the
		// two can differ if that field is stale.
		int levelUser = Integer.parseInt(user.getLevel()) + 1;
		levelUser = levelUser <= 99 ? levelUser : 99;
		int pontosPorcentagem = levelList.get(levelUser);
		// Measures total points against the next threshold rather than progress inside the current
		// level: 7000 points at level 2 give 7000*100/12500 = 56. The double cast keeps pontos*100
		// from overflowing int for totals above about 21 million, and totals past level 99's
		// minimum yield more than 100.
		double percentage = (((double) pontos * 100) / pontosPorcentagem);
		return (int) Math.round(percentage);
	}
	
	
}
