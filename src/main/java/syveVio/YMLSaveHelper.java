/*
 * Loads a YAML file into a map with SnakeYAML and dumps that map back in block style; root is null
 * until load runs.
 */
package syveVio;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

//Reads a YML file into a map, and writes that same map back to the file
public class YMLSaveHelper {

	File file;
	LinkedHashMap<String, Object> root = null;

	public YMLSaveHelper(File file) {
		this.file = file;
	}

	public void load() throws IOException {
		FileReader reader = new FileReader(file);
		// An empty file leaves root null, and a top level that is not a mapping throws
		// ClassCastException here.
		root = new Yaml().load(reader);
		reader.close();
	}

	public Object getRoot() {
		return root;
	}

	public void save() throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);

		FileWriter writer = new FileWriter(file);
		new Yaml(options).dump(root, writer);
		writer.close();
	}
}
