/*
 * Lets the user enter a new customer's name, document, address and phone on a ClienteVenda
 * received under the "clienteVenda" extra, then returns it to the caller as an activity result.
 * onCreate builds the toolbar, reads the extra, turns on upper-casing for three text fields and
 * pre-fills any non-empty values already on the object. The save menu item calls salvaCliente,
 * which validates the fields, copies them back onto the same object and finishes with RESULT_OK.
 * Leaving by the toolbar arrow asks for confirmation and finishes with the RESULT_CANCELED set at
 * start.
 */
package br.eti.mzsistemas.forcadevendas.layout.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.model.ClienteVenda;

public class ActivityCadastroCliente extends AppCompatActivity {

    /**
     * Object received from the intent; it is edited in place and sent back under the same extra
     * key.
     */
    private ClienteVenda clienteVenda;

    private EditText edClienteNome;
    private EditText edClienteDocumento;
    private EditText edClienteEndereco;
    private EditText edClienteTelefone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_cadastro_cliente);
            // Set first so that any exit other than a successful save reports cancellation to the
            // caller.
            setResult(RESULT_CANCELED);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("Cadastro de Cliente Novo");
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation guards against losing typed data; "Não!" only closes the
                    // dialog and keeps the form.
                    new AlertDialog.Builder(ActivityCadastroCliente.this)
                            .setTitle("Atenção")
                            .setMessage("Tem certeza que deseja sair? todas as informações serão perdidas!")
                            .setCancelable(false)
                            .setPositiveButton("Sim!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            })
                            .setNegativeButton("Não!",null)
                            .create()
                            .show();
                }
            });


            // A missing extra closes the screen with the cancelled result.
            if (!getIntent().hasExtra("clienteVenda")){
                finish();
            }

            clienteVenda = (ClienteVenda) getIntent().getSerializableExtra("clienteVenda");
            if (clienteVenda == null){
                finish();
            }

            edClienteNome = findViewById(R.id.edClienteNome);
            edClienteDocumento = findViewById(R.id.edClienteDocumento);
            edClienteEndereco = findViewById(R.id.edClienteEndereco);
            edClienteTelefone = findViewById(R.id.edClienteTelefone);

            // Name, document and address are forced to capitals; the phone field is left as typed.
            edToUppercase(edClienteNome);
            edToUppercase(edClienteDocumento);
            edToUppercase(edClienteEndereco);

            // Only non-empty stored values overwrite the fields, so a blank object leaves the
            // layout's initial text in place.
            if (clienteVenda.getNomeNovo() != null && !clienteVenda.getNomeNovo().isEmpty()){
                edClienteNome.setText(clienteVenda.getNomeNovo());
            }
            if (clienteVenda.getCpfCnpjNovo() != null && !clienteVenda.getCpfCnpjNovo().isEmpty()){
                edClienteDocumento.setText(clienteVenda.getCpfCnpjNovo());
            }
            if (clienteVenda.getEnderecoNovo() != null && !clienteVenda.getEnderecoNovo().isEmpty()){
                edClienteEndereco.setText(clienteVenda.getEnderecoNovo());
            }
            if (clienteVenda.getTelefoneNovo() != null && !clienteVenda.getTelefoneNovo().isEmpty()){
                edClienteTelefone.setText(clienteVenda.getTelefoneNovo());
            }
        } catch (Exception e){
            Log.e(ActivityCadastroCliente.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
        }
    }

    /**
     * Appends an AllCaps filter after the view's existing filters instead of replacing them, so
     * limits set elsewhere, such as a maximum length, keep working. Example: one existing filter
     * gives a two-slot array, with the copied filter at index 0 and AllCaps at index 1.
     */
    private void edToUppercase(EditText editText){
        InputFilter[] filterArray = editText.getFilters();
        InputFilter[] newFilterArray = new InputFilter[filterArray.length + 1];
        System.arraycopy(filterArray, 0, newFilterArray, 0, filterArray.length);
        newFilterArray[filterArray.length] = new InputFilter.AllCaps();

        editText.setFilters(newFilterArray);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cadastro_cliente, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the save action does any work, but every item still returns true as handled.
        if (id == R.id.action_salvar) {
            salvaCliente();
        }

        return true;
    }

    /**
     * Validates name, then address, then phone; the first empty one shows a dialog and stops
     * without saving. The document is not checked and may be saved empty.
     */
    private void salvaCliente(){
        try {
            String nome = edClienteNome.getText().toString();
            String documento = edClienteDocumento.getText().toString();
            String endereco = edClienteEndereco.getText().toString();
            String telefone = edClienteTelefone.getText().toString();

            if (nome == null || nome.isEmpty()){
                new AlertDialog.Builder(this)
                        .setTitle("Atenção")
                        .setMessage("É preciso informar o nome do cliente!")
                        .setCancelable(false)
                        .setPositiveButton("Ok, vou informar!", null)
                        .create()
                        .show();
                return;
            }

            if (endereco == null || endereco.isEmpty()){
                new AlertDialog.Builder(this)
                        .setTitle("Atenção")
                        .setMessage("É preciso informar o endereço do cliente!")
                        .setCancelable(false)
                        .setPositiveButton("Ok, vou informar!", null)
                        .create()
                        .show();
                return;
            }

            if (telefone == null || telefone.isEmpty()){
                new AlertDialog.Builder(this)
                        .setTitle("Atenção")
                        .setMessage("É preciso informar o telefone do cliente!")
                        .setCancelable(false)
                        .setPositiveButton("Ok, vou informar!", null)
                        .create()
                        .show();
                return;
            }

            // The fields are written back only after all three checks pass, so a rejected save
            // leaves the object unchanged.
            clienteVenda.setNomeNovo(nome);
            clienteVenda.setEnderecoNovo(endereco);
            clienteVenda.setTelefoneNovo(telefone);
            clienteVenda.setCpfCnpjNovo(documento);

            Intent data = new Intent();
            data.putExtra("clienteVenda", clienteVenda);
            // The result carries the updated object, and finish() then hands control to the
            // caller's result handler.
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e){
            Log.e(ActivityCadastroCliente.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
        }
    }
}
