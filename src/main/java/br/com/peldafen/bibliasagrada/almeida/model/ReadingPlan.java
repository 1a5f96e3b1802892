package br.com.peldafen.bibliasagrada.almeida.model;

import java.util.Calendar;

public class ReadingPlan {

	public int id;

	public String titulo;

	public String subtitulo;

	public long dataInicio;

	public int duracaoDias;

	public int duracaoDiasCustomizado;

	public String backgroundImage;

	public int totalCapitulos;

	public int ultimoLivroLido;

	public int ultimoCapituloLido;

	public int capitulosDia;

	public boolean isAtivo;

	public String nomeTabela;

	public ReadingPlan(){}

	public int getId() {
		return this.id;
	}

	public String getSubtitle(){
		return this.subtitulo;
	}

	public String getTitle(){
		return this.titulo;
	}

	/** The plan's length in days: the custom length when one was set, else its own. */
	public int getDurationDays() {
		return duracaoDiasCustomizado > 0 ? duracaoDiasCustomizado : duracaoDias;
	}

	/** The plan day that a time falls on, counted in calendar days: the start day is day 1. */
	public int getDay(long time) {
		return (int) Math.round((startOfDay(time) - startOfDay(dataInicio)) / 86400000.0) + 1;
	}

	/** The date of the plan's last day. */
	public long getEndDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startOfDay(dataInicio));
		calendar.add(Calendar.DAY_OF_YEAR, getDurationDays() - 1);
		return calendar.getTimeInMillis();
	}

	private static long startOfDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
