package br.com.peldafen.bibliasagrada.almeida.model;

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
}
