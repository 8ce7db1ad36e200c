/*
 * Holds the id of the article picked in ListarArtigosVendasActivity, which product screens read
 * after being opened; it starts as "".
 */
package br.com.melrotra.sacdroid2;

public class ProdutosSingleton {

	private static ProdutosSingleton instance;
	private String Id = "";

	public static synchronized ProdutosSingleton getInstance() {
		if (instance == null) instance = new ProdutosSingleton();
		return instance;
	}

	public String getId() { return Id; }
	public void setId(String id) { Id = id; }
}
